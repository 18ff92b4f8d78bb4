/*
 * Builds a refund request as a JSON object. SDK, platform and location data are written at
 * construction. The amount and card payment UUID go on the top level. The transaction reference
 * packs into a separate references object, which build nests under REFERENCES before serialising.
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

internal class RefundRequestImpl(
    appInfo: AppInfo,
    platformInfo: PlatformInfo,
    lastLocation: LocationData?
) : RefundRequest {

    private val request = JSONObject().also {
        it.putSdkInfo(appInfo)
        it.putPlatformInfo(platformInfo)
        it.putLastLocation(lastLocation)
    }
    private val references: JSONObject = JSONObject()

    override fun amount(amount: Long): RefundRequest = apply {
        // The amount is stored as given; calling again replaces the previous value.
        request.put("REFUND_AMOUNT", amount)
    }

    override fun cardPaymentUuid(id: String): RefundRequest = apply {
        // put throws JSONException for a null name only; a later call overwrites the earlier id.
        request.put("CARD_PAYMENT_UUID", id)
    }

    override fun reference(reference: TransactionReference): RefundRequest = apply {
        reference.packToObject(references)
    }

    override fun build(): String {
        // The references object is attached on every build, so an empty object is still sent when
        // no reference was set.
        request.put("REFERENCES", references)
        return request.toString()
    }
}
