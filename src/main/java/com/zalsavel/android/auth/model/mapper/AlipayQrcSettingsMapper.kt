/*
 * Converts Alipay settings between DTO and model in both directions, carrying isEnabled,
 * isCheckoutEnabled and isActivated.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.AlipayQrcSettingsDto
import com.zalsavel.android.auth.model.AlipayQrcSettingsImpl

class AlipayQrcSettingsMapper : Mapper<AlipayQrcSettingsDto, AlipayQrcSettingsImpl> {
    override fun inverseMap(from: AlipayQrcSettingsImpl): AlipayQrcSettingsDto = AlipayQrcSettingsDto(
        isEnabled = from.isEnabled,
        isCheckoutEnabled = from.isCheckoutEnabled,
        isActivated = from.isActivated
    )

    /**
     * Each null DTO flag becomes false, so a DTO read with a missing flag maps back through
     * inverseMap as an explicit false.
     */
    override fun map(from: AlipayQrcSettingsDto): AlipayQrcSettingsImpl = AlipayQrcSettingsImpl(
        isEnabled = from.isEnabled ?: false,
        isCheckoutEnabled = from.isCheckoutEnabled ?: false,
        isActivated = from.isActivated ?: false
    )
}
