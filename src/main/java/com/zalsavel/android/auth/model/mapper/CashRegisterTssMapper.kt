/*
 * Copies the single version field between the TSS DTO and model in both directions, with no
 * default or check, so a round trip leaves version unchanged.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.CashRegisterTssDto
import com.zalsavel.android.auth.model.CashRegisterTssImpl

class CashRegisterTssMapper : Mapper<CashRegisterTssDto, CashRegisterTssImpl> {

    override fun inverseMap(from: CashRegisterTssImpl): CashRegisterTssDto {
        return CashRegisterTssDto(version = from.version)
    }

    override fun map(from: CashRegisterTssDto): CashRegisterTssImpl {
        return CashRegisterTssImpl(version = from.version)
    }
}
