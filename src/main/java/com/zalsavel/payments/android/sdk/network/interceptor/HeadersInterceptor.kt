package com.zalsavel.payments.android.sdk.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the given headers on every request.
 */
internal class HeadersInterceptor(private val headers: List<Pair<String, String>>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().apply {
            // header() replaces any existing value with the same name, whereas addHeader would
            // append another one.
            headers.forEach { (name, value) -> header(name, value) }
        }.build())
}
