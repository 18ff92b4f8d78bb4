/*
 * Reads a refund error response and returns its RESULT string wrapped in a RefundErrorPayload. A
 * missing RESULT and any JSONException are both reported as IOException, so callers see a single
 * failure type.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.qrc.util.getStringOrNull
import com.zalsavel.payments.android.payment.refunds.RefundErrorPayload
import com.zalsavel.payments.android.readers.core.network.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

internal class RefundErrorPayloadParser :
    Response.Parser<RefundErrorPayload> {

    companion object {
        const val RESULT_FIELD = "RESULT"
    }

    override fun parse(json: JSONObject): RefundErrorPayload {
        try {
            // When getStringOrNull returns null, no payload is built and an IOException with this
            // message is thrown instead.
            val code = json.getStringOrNull(RESULT_FIELD)
                ?: throw IOException("RESULT field is missed or null")

            return RefundErrorPayload(code)
        } catch (jsonException: JSONException) {
            throw IOException(jsonException)
        }
    }
}
