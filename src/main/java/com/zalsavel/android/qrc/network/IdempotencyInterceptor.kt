package com.zalsavel.android.qrc.network

import okhttp3.Interceptor
import okhttp3.Response
import java.util.UUID

/**
 * Header name carrying the idempotency id on outgoing requests.
 */
private const val HEADER_IDEMPOTENCY_ID = "x-idempotency-id"

/**
 * Sends the same idempotency id with every request of one payment, so the back end runs a retried
 * request only once.
 */
internal class IdempotencyInterceptor(private val id: UUID) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header(HEADER_IDEMPOTENCY_ID, id.toString()).build())
}
