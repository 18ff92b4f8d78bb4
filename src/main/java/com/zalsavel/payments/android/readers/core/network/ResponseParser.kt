/*
 * Declares parsing of a JSON string into a Response, with a companion factory returning
 * ResponseParserImpl.
 */
package com.zalsavel.payments.android.readers.core.network

import java.io.IOException

internal interface ResponseParser {
    @Throws(IOException::class)
    fun parse(json: String): Response

    companion object {
        fun create(): ResponseParser {
            return ResponseParserImpl()
        }
    }
}
