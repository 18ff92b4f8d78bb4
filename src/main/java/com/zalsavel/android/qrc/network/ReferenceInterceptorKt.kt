/*
 * Adds the X-Payment-Reference header, with a fixed value, to each request it handles.
 */
package com.zalsavel.android.qrc.network

import okhttp3.Interceptor
import okhttp3.Response

private const val HEADER_REFERENCE_KEY =
  "X-Payment-Reference"

/**
 * Sends the merchant's payment reference with every request.
 */
internal class ReferenceInterceptor(private val reference: String) : Interceptor {
    /**
     * header replaces any earlier value of that name.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header(HEADER_REFERENCE_KEY, reference).build())
}
