/*
 * Builds the activation info provider and defines the country lookup that both the activation and
 * payment providers use to choose between US and default texts.
 */
package com.zalsavel.android.qrc.paypal.activation

import android.content.Context

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.commons.util.ExternalConfig
import com.zalsavel.android.core.data.result.getOrNull
import com.zalsavel.android.core.data.result.map

fun PayPalQrcInfoProvider.Companion.create(
    externalConfig: ExternalConfig,
    auth: ZettleAuth,
    context: Context
): PayPalQrcInfoProvider {
    return PayPalQrcInfoProviderImpl(externalConfig, auth, context)
}

/**
 * A true switch returns US before the user's own country is read; otherwise the country comes from
 * userConfig and may be null, which callers send to their else or default branches.
 */
fun ZettleAuth.getCountryId(externalConfig: ExternalConfig): CountryId? {
    // Config switch that makes the UI behave as for a US user
    val isForceUsCountryId = externalConfig.getBoolean("PayPalQrc: Simulate UI for US user", false)
    if (isForceUsCountryId) {
        return CountryId.US
    }
    return userConfig
        .map { it.userInfo.countryId }
        .getOrNull()
}
