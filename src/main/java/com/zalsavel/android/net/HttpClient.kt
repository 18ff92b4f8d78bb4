package com.zalsavel.android.net

import com.zalsavel.android.auth.okhttp.asHttpClient
import okhttp3.OkHttpClient
import java.io.IOException

/**
 * Sends requests; enqueue answers on the client's own threads.
 */
interface HttpClient {

    /**
     * A failed call throws IOException here; enqueue reports it through onFailure instead.
     */
    @Throws(IOException::class)
    fun execute(request: Request): Response<String>

    fun enqueue(request: Request, onResponse: (Response<String>) -> Unit, onFailure: (Throwable) -> Unit)

    class Builder {
        // Each build makes a new OkHttpClient, with its own connection pool.
        fun build(): HttpClient = OkHttpClient().asHttpClient()
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}
