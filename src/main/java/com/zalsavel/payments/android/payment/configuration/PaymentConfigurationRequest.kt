/*
 * Abstracts how the configuration request body is built; create returns the JSON-based
 * implementation.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo

internal interface PaymentConfigurationRequest {
    fun build(): String

    companion object {
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo): PaymentConfigurationRequest {
            return PaymentConfigurationRequestImpl(appInfo, platformInfo)
        }
    }
}
