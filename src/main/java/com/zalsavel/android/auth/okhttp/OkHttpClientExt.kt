package com.zalsavel.android.auth.okhttp

import com.zalsavel.android.net.HttpClient
import com.zalsavel.android.net.Request
import com.zalsavel.android.net.Response
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Sends the SDK's requests through this OkHttp client.
 */
fun OkHttpClient.asHttpClient(): HttpClient = OkHttpHttpClient(this)

private class OkHttpHttpClient(private val client: OkHttpClient) : HttpClient {

    override fun execute(request: Request): Response<String> = client.newCall(request.toOkHttp()).execute().use { it.toResponse() }

    override fun enqueue(request: Request, onResponse: (Response<String>) -> Unit, onFailure: (Throwable) -> Unit) {
        client.newCall(request.toOkHttp()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = onFailure(e)

            override fun onResponse(call: Call, response: okhttp3.Response) {
                val converted = try {
                    response.use { it.toResponse() }
                } catch (e: IOException) {
                    onFailure(e)
                    return
                }
                onResponse(converted)
            }
        })
    }

    private fun Request.toOkHttp(): okhttp3.Request {
        val okBody = body?.let { it.inputStream.readBytes().toRequestBody((headers["Content-Type"] ?: it.contentType.displayName).toMediaType()) }
        return okhttp3.Request.Builder()
            .url(url.url)
            .apply { headers.forEach { (name, value) -> header(name, value) } }
            .method(method, okBody)
            .build()
    }

    private fun okhttp3.Response.toResponse(): Response<String> = Response(code, body?.string(), headers.toMultimap())
}
