package com.zalsavel.android.commons.network

import com.zalsavel.android.net.CookiesStorage
import java.io.File
import java.io.IOException

/**
 * A client of one back-end service; paths are relative to the service url. Callbacks run on the
 * client's threads.
 */
interface NetworkClient {

    /**
     * POSTs the JSON body to the path.
     */
    fun request(path: String, body: String, callback: Callback)

    /**
     * GETs the path with the query parameters.
     */
    fun request(path: String, queryParameters: Map<String, String?>, callback: Callback)

    /**
     * POSTs the file as a multipart form part.
     */
    fun upload(path: String, name: String, file: File, mediaType: String, fileName: String, callback: Callback)

    interface Callback {
        fun onFailure(e: IOException)

        fun onResponse(response: Response)
    }

    interface Response {
        val code: Int
        fun body(): String?

        /**
         * The body of an unsuccessful response.
         */
        fun errorBody(): String?
        val isSuccessful: Boolean

        /**
         * Tells the service url that its current address failed, so that the next request uses
         * another one.
         */
        fun invalidateUrl()
    }

    interface CookieJar : CookiesStorage
}
