/*
 * Keeps one JSONObject that starts out with SDK, location and platform fields, and each setter
 * mutates it in place and returns this same builder. build and toString serialise its current
 * contents without clearing them, so setters called after a build still change later builds.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.readers.core.network.putBuffer
import com.zalsavel.payments.android.readers.core.network.putLastLocation
import com.zalsavel.payments.android.readers.core.network.putPlatformInfo
import com.zalsavel.payments.android.readers.core.network.putSdkInfo
import org.json.JSONObject

internal class UpdateRequestImpl(
    appInfo: AppInfo,
    platformInfo: PlatformInfo,
    lastLocation: LocationData?,
) : UpdateRequest {

    private val request = JSONObject().apply {
        putSdkInfo(appInfo)
        putLastLocation(lastLocation)
        putPlatformInfo(platformInfo)
    }

    override fun build(): String = request.toString()

    override fun context(context: String): UpdateRequest = apply {
        request.put("CONVERSATION_CONTEXT", context)
    }

    /**
     * putOpt skips a null state, leaving any earlier value in place, whereas context always writes
     * through put. A null serial below is skipped the same way.
     */
    override fun protocolState(state: String?): UpdateRequest = apply {
        request.putOpt("EMV_PROTOCOL_STATE", state)
    }

    override fun responses(responses: List<ByteArray>): UpdateRequest = apply {
        request.putBuffer("RESPONSE_PAYLOADS", responses)
    }

    override fun serial(serial: String?): UpdateRequest = apply {
        request.putOpt("READER_SERIAL_NUMBER", serial)
    }

    override fun toString(): String = request.toString()
}
