/*
 * Converts cash register settings between DTO and model, carrying only the tss value.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.CashRegisterSettingsDto
import com.zalsavel.android.auth.model.CashRegisterSettingsImpl
import com.zalsavel.android.auth.model.TssOptInOut

class CashRegisterSettingsMapper : Mapper<CashRegisterSettingsDto, CashRegisterSettingsImpl> {

    override fun inverseMap(from: CashRegisterSettingsImpl): CashRegisterSettingsDto {
        return CashRegisterSettingsDto(
            tss = from.tss
        )
    }

    /**
     * A null tss becomes TssOptInOut.NO_TSS_OPT_IN_OUT_DECISION, so a model built here never holds
     * null, and inverseMap later sends that value rather than null.
     */
    override fun map(from: CashRegisterSettingsDto): CashRegisterSettingsImpl {
        return CashRegisterSettingsImpl(
            tss = from.tss ?: TssOptInOut.NO_TSS_OPT_IN_OUT_DECISION
        )
    }
}
