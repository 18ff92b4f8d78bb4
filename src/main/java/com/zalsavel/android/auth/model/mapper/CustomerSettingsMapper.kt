/*
 * Converts customer settings between DTO and model through one flag, isEnabled: map treats a null
 * flag as false, while inverseMap copies the model's flag as it is.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.CustomersSettingsDto
import com.zalsavel.android.auth.model.CustomersSettingsImpl

class CustomerSettingsMapper : Mapper<CustomersSettingsDto, CustomersSettingsImpl> {
    override fun inverseMap(from: CustomersSettingsImpl): CustomersSettingsDto {
        return CustomersSettingsDto(isEnabled = from.isEnabled)
    }

    override fun map(from: CustomersSettingsDto): CustomersSettingsImpl {
        return CustomersSettingsImpl(isEnabled = from.isEnabled ?: false)
    }
}
