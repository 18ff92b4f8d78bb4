/*
 * Builds the request body once, at construction, as a JSON object holding SDK and platform
 * information.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.readers.core.network.putPlatformInfo
import com.zalsavel.payments.android.readers.core.network.putSdkInfo
import org.json.JSONObject

internal class PaymentConfigurationRequestImpl(
    appInfo: AppInfo,
    platformInfo: PlatformInfo
) : PaymentConfigurationRequest {
    private val config: JSONObject

    init {
        config = JSONObject().apply {
            putSdkInfo(appInfo)
            putPlatformInfo(platformInfo)
        }
    }

    /**
     * Nothing here changes config after init, so each call serializes the same object.
     */
    override fun build(): String {
        return config.toString()
    }
}
