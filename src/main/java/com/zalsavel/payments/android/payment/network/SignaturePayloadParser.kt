/*
 * Parses a signature response and returns its CARD_PAYMENT_UUID wrapped in a SignaturePayload.
 * When the field is missing or JSON null, an IOException is raised.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.payments.android.readers.core.network.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

internal class SignaturePayloadParser : Response.Parser<SignaturePayload> {
    override fun parse(json: JSONObject): SignaturePayload {
        try {
            // An absent or JSON null field yields null, which is turned into an IOException.
            val cardPaymentUUID = (if (json.isNull("CARD_PAYMENT_UUID")) null else json.getString("CARD_PAYMENT_UUID"))
                ?: throw IOException("CARD_PAYMENT_UUID field is missed or null")

            return SignaturePayload(cardPaymentUUID)
        } catch (jsonException: JSONException) {
            // Adds a fixed message and keeps the JSONException as the cause.
            throw IOException("Syntax error", jsonException)
        }
    }
}
