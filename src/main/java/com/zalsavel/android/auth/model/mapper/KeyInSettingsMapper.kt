/*
 * Converts key-in settings between DTO and model, carrying isEnabled, isCheckoutEnabled and
 * isActivated.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.KeyInSettingsDto
import com.zalsavel.android.auth.model.KeyInSettingsImpl

class KeyInSettingsMapper : Mapper<KeyInSettingsDto, KeyInSettingsImpl> {
    override fun inverseMap(from: KeyInSettingsImpl): KeyInSettingsDto =
        KeyInSettingsDto(
            isEnabled = from.isEnabled,
            isCheckoutEnabled = from.isCheckoutEnabled,
            isActivated = from.isActivated
        )

    /**
     * Each of the three flags defaults to false when null, so a model built here never holds a
     * missing flag.
     */
    override fun map(from: KeyInSettingsDto): KeyInSettingsImpl =
        KeyInSettingsImpl(
            isEnabled = from.isEnabled ?: false,
            isCheckoutEnabled = from.isCheckoutEnabled ?: false,
            isActivated = from.isActivated ?: false
        )
}
