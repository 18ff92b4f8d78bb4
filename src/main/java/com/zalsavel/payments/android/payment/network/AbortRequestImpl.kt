/*
 * Builds an abort request as a JSON object. SDK, location and platform data are written when the
 * builder is constructed. Setters add the reader identifier and reversal reason to the top level,
 * and add the local UUID and transaction reference to a separate references object. build nests
 * the references object under REFERENCES and serialises the whole request.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.readers.core.network.putLastLocation
import com.zalsavel.payments.android.readers.core.network.putPlatformInfo
import com.zalsavel.payments.android.readers.core.network.putSdkInfo
import org.json.JSONObject
import java.util.UUID

internal class AbortRequestImpl(
    appInfo: AppInfo,
    platformInfo: PlatformInfo,
    lastLocation: LocationData?
) : AbortRequest {

    companion object {
        const val KEY_LOCAL_ID = "localUUID"
    }

    private val request = JSONObject().also {
        it.putSdkInfo(appInfo)
        it.putLastLocation(lastLocation)
        it.putPlatformInfo(platformInfo)
    }
    /**
     * Holds localUUID and whatever the transaction reference packs. It is kept apart from request
     * until build inserts it.
     */
    private val references: JSONObject = JSONObject()

    override fun localId(id: UUID): AbortRequest = apply {
        references.put(KEY_LOCAL_ID, id.toString())
    }

    override fun identifier(identifier: String): AbortRequest = apply {
        // putOpt leaves the object unchanged when the value is null.
        request.putOpt("READER_IDENTIFIER", identifier)
    }

    override fun reason(reason: String): AbortRequest = apply {
        request.putOpt("REVERSAL_REASON", reason)
    }

    override fun reference(reference: TransactionReference): AbortRequest = apply {
        // The reference is given the shared references object, so whatever it packs ends up under
        // REFERENCES next to localUUID.
        reference.packToObject(references)
    }

    override fun build(): String {
        // Each call puts the same references object under REFERENCES again, so calling build more
        // than once gives the same shape and picks up later setter calls.
        request.put("REFERENCES", references)
        return request.toString()
    }
}
