/*
 * Reads a required protocol state and an optional conversation result from a backend JSON reply
 * into a TransactionPayload. Missing state and JSON errors are reported as IOException.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.qrc.util.getStringOrNull
import com.zalsavel.payments.android.readers.core.network.Response
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

internal class TransactionPayloadParser : Response.Parser<TransactionPayload> {

    override fun parse(json: JSONObject): TransactionPayload {
        try {
            val state = json.getStringOrNull("EMV_PROTOCOL_STATE")
                ?: throw IOException("EMV_PROTOCOL_STATE field is missed or null")
            // Unlike state, an absent or null result is allowed and stays null.
            val result = json.getStringOrNull("EMV_CONVERSATION_RESULT")
            return TransactionPayload(
                state = state,
                result = result
            )
        } catch (error: JSONException) {
            throw IOException("Syntax error", error)
        }
    }
}
