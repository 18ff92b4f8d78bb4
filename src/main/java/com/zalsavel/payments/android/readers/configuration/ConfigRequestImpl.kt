/*
 * Builds the request as one mutable JSONObject seeded at construction with SDK, location and
 * platform details. Each setter writes one key into it and returns this. build and toString
 * serialise whatever has been set so far, and setting a key again overwrites the earlier value.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.readers.core.network.putBuffer
import com.zalsavel.payments.android.readers.core.network.putLastLocation
import com.zalsavel.payments.android.readers.core.network.putPlatformInfo
import com.zalsavel.payments.android.readers.core.network.putSdkInfo
import org.json.JSONObject

internal class ConfigRequestImpl(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?) : ConfigRequest {

    private val request: JSONObject = JSONObject().apply {
        putSdkInfo(appInfo)
        putLastLocation(lastLocation)
        putPlatformInfo(platformInfo)
    }

    /**
     * putOpt does nothing when the value is null, so a null here leaves any earlier value in
     * place.
     */
    override fun currency(currency: String?): ConfigRequest =
        this.also { request.putOpt("currency", currency) }

    override fun protocolState(state: String?): ConfigRequest =
        this.also { request.putOpt("EMV_PROTOCOL_STATE", state) }

    override fun serial(serial: String?): ConfigRequest =
        this.also { request.putOpt("READER_SERIAL_NUMBER", serial) }

    override fun identifier(identifier: String?): ConfigRequest =
        this.also { request.putOpt("READER_IDENTIFIER", identifier) }

    /**
     * Unlike the other setters this uses put, which removes an earlier context when given null
     * instead of keeping it.
     */
    override fun context(context: String?): ConfigRequest =
        this.also { request.put("CONVERSATION_CONTEXT", context) }

    override fun responses(responses: List<ByteArray>): ConfigRequest =
        this.also { request.putBuffer("RESPONSE_PAYLOADS", responses) }

    override fun build(): String = request.toString()

    override fun toString() = request.toString()
}
