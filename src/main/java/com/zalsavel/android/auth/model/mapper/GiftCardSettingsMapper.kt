/*
 * Converts gift card settings between DTO and model, carrying isEnabled and isCheckoutEnabled.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.GiftCardSettingsDto
import com.zalsavel.android.auth.model.GiftCardSettingsImpl

class GiftCardSettingsMapper : Mapper<GiftCardSettingsDto, GiftCardSettingsImpl> {
    override fun inverseMap(from: GiftCardSettingsImpl): GiftCardSettingsDto =
        GiftCardSettingsDto(
            isEnabled = from.isEnabled,
            isCheckoutEnabled = from.isCheckoutEnabled
        )

    /**
     * Each null DTO flag becomes false, so a missing value reads as disabled and maps back as
     * false.
     */
    override fun map(from: GiftCardSettingsDto): GiftCardSettingsImpl =
        GiftCardSettingsImpl(
            isEnabled = from.isEnabled ?: false,
            isCheckoutEnabled = from.isCheckoutEnabled ?: false
        )
}
