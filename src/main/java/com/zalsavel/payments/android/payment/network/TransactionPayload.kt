package com.zalsavel.payments.android.payment.network

/**
 * Container of transaction result and final state received from backend.
 *
 */
class TransactionPayload internal constructor(
    val state: String,
    val result: String?
)
