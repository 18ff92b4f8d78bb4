package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.readers.core.network.putLastLocation
import com.zalsavel.payments.android.readers.core.network.putPlatformInfo
import com.zalsavel.payments.android.readers.core.network.putSdkInfo
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Sends the cardholder's signature, or tells the back end that it was skipped.
 */
internal class SignatureRequest private constructor(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?) {

    /**
     * The SDK, location and platform info are set once, when the request is created.
     */
    private val request = JSONObject().also {
        it.putSdkInfo(appInfo)
        it.putLastLocation(lastLocation)
        it.putPlatformInfo(platformInfo)
    }
    /**
     * References are collected separately and are attached only in build.
     */
    private val references = JSONObject()

    fun reference(reference: TransactionReference) = apply { reference.packToObject(references) }

    fun localId(id: UUID) = apply { references.put("localUUID", id.toString()) }

    /**
     * Each stroke is an array of [x, y, time] points.
     */
    fun signature(signature: Signature) = apply {
        // Each call replaces any earlier SIGNATURE_POINTS.
        request.put("SIGNATURE_POINTS", JSONArray().apply {
            signature.points.forEach { stroke ->
                put(JSONArray().apply { stroke.forEach { (x, y, time) -> put(JSONArray().put(x).put(y).put(time)) } })
            }
        })
    }

    fun skipSignature() = apply { request.put("SIGNATURE_SKIPPED", true) }

    fun identifier(identifier: String) = apply { request.put("READER_IDENTIFIER", identifier) }

    fun protocolState(state: String) = apply { request.put("EMV_PROTOCOL_STATE", state) }

    /**
     * Calling build again puts the same references object again and yields the current state.
     */
    fun build(): String {
        request.put("REFERENCES", references)
        return request.toString()
    }

    companion object {
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo, lastLocation: LocationData?) =
            SignatureRequest(appInfo, platformInfo, lastLocation)
    }
}
