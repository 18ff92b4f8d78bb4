/*
 * Describes a chainable builder for the configuration request JSON. Each setter returns the
 * builder, and build serialises the accumulated fields to a string. create supplies app info,
 * platform info and an optional last location.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData

internal interface ConfigRequest {

    fun currency(currency: String?): ConfigRequest

    fun protocolState(state: String?): ConfigRequest

    fun serial(serial: String?): ConfigRequest

    fun identifier(identifier: String?): ConfigRequest

    fun context(context: String?): ConfigRequest

    fun responses(responses: List<ByteArray>): ConfigRequest

    fun build(): String

    companion object {
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?): ConfigRequest =
            ConfigRequestImpl(appInfo, platformInfo, lastLocation)
    }
}
