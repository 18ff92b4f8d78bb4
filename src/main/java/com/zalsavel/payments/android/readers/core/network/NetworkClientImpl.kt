package com.zalsavel.payments.android.readers.core.network

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.network.ServiceUrl
import com.zalsavel.android.net.ContentType
import com.zalsavel.android.net.HttpClient
import com.zalsavel.android.net.HttpUrl
import com.zalsavel.android.net.Request
import com.zalsavel.android.net.RequestBody
import com.zalsavel.payments.android.analytics.CallbackWrapper
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URLEncoder
import java.util.UUID

/**
 * Sends the requests of one service over the http client; the callback hears IOExceptions as
 * failures, and a url that can't be resolved fails the same way.
 */
internal class NetworkClientImpl(private val url: ServiceUrl, private val client: HttpClient) : NetworkClient {

    /**
     * The body is sent as UTF-8 JSON.
     */
    override fun request(path: String, body: String, callback: NetworkClient.Callback) =
        send(path, "POST", body.toByteArray() to ContentType.APPLICATION_JSON.displayName, callback)

    override fun request(path: String, queryParameters: Map<String, String?>, callback: NetworkClient.Callback) {
        // Entries with null values are dropped, and keys and values are form-encoded. For example,
        // {"q": "a b", "x": null} gives "path?q=a+b".
        val query = queryParameters.entries.filter { it.value != null }.joinToString("&") { (key, value) ->
            "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
        }
        // With no query left, the path goes out unchanged, without a "?".
        send(if (query.isEmpty()) path else "$path?$query", "GET", null, callback)
    }

    override fun upload(path: String, name: String, file: File, mediaType: String, fileName: String, callback: NetworkClient.Callback) {
        // The boundary is 32 hex characters: a random UUID without its dashes.
        val boundary = UUID.randomUUID().toString().replace("-", "")
        val head = "--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"$fileName\"\r\n" +
            "Content-Type: $mediaType\r\n\r\n"
        val content = try {
            // The whole file is read into memory. A read error is reported to the callback and
            // nothing is sent.
            head.toByteArray() + file.readBytes() + "\r\n--$boundary--\r\n".toByteArray()
        } catch (e: IOException) {
            callback.onFailure(e)
            return
        }
        send(path, "POST", content to "multipart/form-data; boundary=$boundary", callback)
    }

    /**
     * The body is its bytes and their media type, sent as the Content-Type header.
     */
    private fun send(path: String, method: String, body: Pair<ByteArray, String>?, callback: NetworkClient.Callback) {
        val wrapper = CallbackWrapper(callback)
        val target = try {
            // A url that can't be resolved fails the callback at once, and no request is made.
            HttpUrl.parse(url.url(path))
        } catch (e: IOException) {
            callback.onFailure(e)
            return
        }
        // Content-Type is set only when there is a body, so GET requests carry none.
        val headers = body?.let { mapOf("Content-Type" to it.second) } ?: emptyMap()
        val request = Request(target, method, headers, body?.let { (bytes, type) -> rawBody(bytes, type) })
        // The url goes into the response so that invalidateUrl can reach the ServiceUrl.
        client.enqueue(request, { callback.onResponse(ResponseWrapper(url, it)) }, wrapper::onFailure)
    }

    private fun rawBody(bytes: ByteArray, type: String): RequestBody = object : RequestBody {
        override val inputStream: InputStream get() = ByteArrayInputStream(bytes)
        // A type that matches no ContentType displayName, such as a multipart type with its
        // boundary, becomes APPLICATION_OCTET_STREAM here. The header still carries the full
        // string.
        override val contentType: ContentType =
            ContentType.values().firstOrNull { it.displayName == type } ?: ContentType.APPLICATION_OCTET_STREAM
        override val contentLength: Long = bytes.size.toLong()
    }
}
