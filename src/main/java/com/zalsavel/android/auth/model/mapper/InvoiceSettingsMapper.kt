/*
 * Converts invoice settings between DTO and model, carrying isEnabled and isCheckoutEnabled.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.InvoiceSettingsDto
import com.zalsavel.android.auth.model.InvoiceSettingsImpl

class InvoiceSettingsMapper : Mapper<InvoiceSettingsDto, InvoiceSettingsImpl> {
    override fun inverseMap(from: InvoiceSettingsImpl): InvoiceSettingsDto =
        InvoiceSettingsDto(
            isEnabled = from.isEnabled,
            isCheckoutEnabled = from.isCheckoutEnabled
        )

    /**
     * Each null DTO flag becomes false, so a missing value reads as disabled and maps back as
     * false.
     */
    override fun map(from: InvoiceSettingsDto): InvoiceSettingsImpl =
        InvoiceSettingsImpl(
            isEnabled = from.isEnabled ?: false,
            isCheckoutEnabled = from.isCheckoutEnabled ?: false
        )
}
