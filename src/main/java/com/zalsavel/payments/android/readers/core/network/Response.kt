package com.zalsavel.payments.android.readers.core.network

import org.json.JSONObject
import java.io.IOException

/**
 * A message of the card payment service: the service's own status and, when it has one, a JSON
 * payload that a Parser turns into a model.
 */
internal class Response(val status: Int, private val payload: JSONObject?) {

    /**
     * Parsers report bad content as IOException, which is the one type callers catch.
     */
    interface Parser<T> {
        @Throws(IOException::class)
        fun parse(json: JSONObject): T
    }

    /**
     * Check this before payload(), which throws when there is none.
     */
    val hasPayload: Boolean get() = payload != null

    @Throws(IOException::class)
    fun <T> payload(parser: Parser<T>): T = parser.parse(payload ?: throw IOException("Response has no payload"))
}
