/*
 * Logs every HTTP request and response that passes through the OkHttp chain at debug level,
 * including bodies when they can be read without consuming them. Request logging and response
 * logging each sit in their own try block, so a body that fails to render is only logged and never
 * breaks the call. Only an exception from proceeding down the chain is rethrown, after it is
 * logged.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.commons.util.Log
import java.io.IOException
import java.nio.charset.StandardCharsets
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okio.Buffer

internal class LoggerInterceptor(private val logger: Log) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            // Duplex and one-shot bodies are not copied, because writing them into a buffer could
            // use up what the real call must still send.
            val bodyString = request.body?.let { body ->
                when {
                    hasUnknownBodyEncoding(request.headers) -> "Omitted (Unknown Encoding)"
                    body.isDuplex() -> "Omitted (Duplex)"
                    body.isOneShot() -> "Omitted (One-Shot)"
                    else -> {
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        buffer.readString(StandardCharsets.UTF_8)
                    }
                }
            } ?: "Empty"
            logger.d("App -> Backend ${request.method} ${request.url} Body: $bodyString")
        } catch (e: Exception) {
            logger.d("App -> Backend ${request.method} ${request.url}", e)
        }
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            logger.d("App <- Backend ${request.method} ${request.url}", e)
            throw e
        }
        try {
            val body = response.body
            val bodyString = body?.let {
                when {
                    !response.promisesBody() -> "Omitted (Promise)"
                    hasUnknownBodyEncoding(response.headers) -> "Omitted (Unknown Encoding)"
                    else -> {
                        val contentLength = body.contentLength()
                        val source = body.source()
                        // Loads the whole body into the source's buffer, then reads a clone of it,
                        // so the caller still gets the full unread body.
                        source.request(Long.MAX_VALUE)
                        val buffer = source.buffer
                        // A gzip body is reported only by its buffered size. An unknown content
                        // length of -1 is still logged as text, while a length of 0 is omitted.
                        when {
                            "gzip".equals(response.headers["Content-Encoding"], ignoreCase = true) -> "Gzip (Length ${buffer.size} bytes)"
                            contentLength != 0L -> buffer.clone().readString(StandardCharsets.UTF_8)
                            else -> "Omitted (Unknown)"
                        }
                    }
                }
            } ?: "Empty"
            logger.d("App <- Backend ${request.method} ${request.url} ${response.code} Body: $bodyString")
        } catch (e: Exception) {
            logger.d("App <- Backend ${request.method} ${request.url} ${response.code}", e)
        }
        return response
    }

    /**
     * True only when a Content-Encoding header is present and is neither identity nor gzip,
     * compared case-insensitively; for example, br counts as unknown, but a missing header does
     * not.
     */
    private fun hasUnknownBodyEncoding(headers: Headers) =
            headers["Content-Encoding"].let { it != null && !it.equals("identity", ignoreCase = true) && !it.equals("gzip", ignoreCase = true) }
}
