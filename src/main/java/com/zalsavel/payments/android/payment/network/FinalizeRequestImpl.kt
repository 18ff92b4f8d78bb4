/*
 * Builds a finalize request as a JSON object. SDK, location and platform data are filled in at
 * construction. The reader identifier goes on the top level, while the local UUID and the
 * transaction reference go into a separate references object. build nests that object under
 * REFERENCES before serialising.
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

internal class FinalizeRequestImpl(
    appInfo: AppInfo,
    platformInfo: PlatformInfo,
    lastLocation: LocationData?
) : FinalizeRequest {

    companion object {
        const val KEY_CARD_PAYMENT_LOCAL_ID = "localUUID"
    }

    private val request = JSONObject().also {
        it.putSdkInfo(appInfo)
        it.putLastLocation(lastLocation)
        it.putPlatformInfo(platformInfo)
    }
    /**
     * Collects localUUID and the reference's packed fields. build attaches it to request.
     */
    private val references: JSONObject = JSONObject()

    override fun localId(id: UUID): FinalizeRequest = apply {
        // A second call replaces the previous localUUID value.
        references.put(KEY_CARD_PAYMENT_LOCAL_ID, id.toString())
    }

    override fun identifier(identifier: String): FinalizeRequest = apply {
        // putOpt leaves the object unchanged for a null value.
        request.putOpt("READER_IDENTIFIER", identifier)
    }

    override fun reference(reference: TransactionReference): FinalizeRequest = apply {
        reference.packToObject(references)
    }

    override fun build(): String {
        // Re-puts the same references object on every call, so repeated builds stay consistent and
        // reflect later setter calls.
        request.put("REFERENCES", references)
        return request.toString()
    }
}
