package com.zalsavel.payments.android.readers.core.network

import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Reads a service message: {"STATUS": 200, "PAYLOAD": {...}}; the payload may be absent or null.
 */
internal class ResponseParserImpl : ResponseParser {

    /**
     * Syntax errors come out as IOException, so callers catch one type.
     */
    override fun parse(json: String): Response = try {
        val message = JSONObject(json)
        if (!message.has(KEY_STATUS)) throw IOException("$KEY_STATUS field is missed")
        // A STATUS that isn't an int throws here and becomes an IOException. A PAYLOAD that is
        // absent, null or not an object gives a message without a payload.
        Response(message.getInt(KEY_STATUS), message.optJSONObject(KEY_PAYLOAD))
    } catch (e: JSONException) {
        throw IOException("Syntax error", e)
    }

    private companion object {
        const val KEY_STATUS = "STATUS"
    }
}
