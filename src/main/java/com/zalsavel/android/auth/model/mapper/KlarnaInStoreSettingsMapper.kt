/*
 * Converts Klarna in-store settings between DTO and model, carrying isEnabled, isCheckoutEnabled
 * and isActivated in both directions.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.KlarnaInStoreSettingsDto
import com.zalsavel.android.auth.model.KlarnaInStoreSettingsImpl

class KlarnaInStoreSettingsMapper : Mapper<KlarnaInStoreSettingsDto, KlarnaInStoreSettingsImpl> {

    override fun inverseMap(from: KlarnaInStoreSettingsImpl): KlarnaInStoreSettingsDto {
        return KlarnaInStoreSettingsDto(
            isEnabled = from.isEnabled,
            isCheckoutEnabled = from.isCheckoutEnabled,
            isActivated = from.isActivated
        )
    }

    /**
     * Each null DTO flag becomes false, so map followed by inverseMap turns a missing flag into an
     * explicit false rather than restoring null.
     */
    override fun map(from: KlarnaInStoreSettingsDto): KlarnaInStoreSettingsImpl {
        return KlarnaInStoreSettingsImpl(
            isEnabled = from.isEnabled ?: false,
            isCheckoutEnabled = from.isCheckoutEnabled ?: false,
            isActivated = from.isActivated ?: false
        )
    }
}
