package com.zalsavel.android.qrc.network

/**
 * Header name carrying the idempotency id on outgoing requests.
 */
private const val HEADER_IDEMPOTENCY_ID = "x-idempotency-id"
