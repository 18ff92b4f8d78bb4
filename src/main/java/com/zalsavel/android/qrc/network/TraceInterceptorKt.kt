package com.zalsavel.android.qrc.network

import okhttp3.Interceptor
import okhttp3.Response
import android.util.Base64
import java.util.UUID

private const val TRACE_ID = "x-trace-id"

internal fun UUID.toEncoded(): String {
  val uuidString = toString()
  return try {
    // URL-safe and without line breaks so it fits a header. If encoding throws AssertionError, the
    // plain UUID text is used instead.
    Base64.encodeToString(uuidString.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
  } catch (e: AssertionError) {
    uuidString
  }
}

/**
 * Tags every request with the payment's trace id, so the back end can follow one payment.
 */
internal class TraceInterceptor(private val id: UUID) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header(TRACE_ID, id.toEncoded()).build())
}
