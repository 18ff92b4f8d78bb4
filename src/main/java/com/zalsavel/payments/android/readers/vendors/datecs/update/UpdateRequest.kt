/*
 * Builds the JSON body of an update request. Each setter returns the builder so calls can be
 * chained, build serialises the result, and Factory.create returns an UpdateRequestImpl.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData

internal interface UpdateRequest {
    fun build(): String

    fun context(context: String): UpdateRequest

    fun protocolState(state: String?): UpdateRequest

    fun responses(responses: List<ByteArray>): UpdateRequest

    fun serial(serial: String?): UpdateRequest

    companion object Factory {
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?): UpdateRequest {
            return UpdateRequestImpl(appInfo, platformInfo, lastLocation)
        }
    }
}
