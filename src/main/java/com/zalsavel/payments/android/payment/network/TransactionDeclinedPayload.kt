/*
 * Holds four non-null strings: state, result, title and description.
 */
package com.zalsavel.payments.android.payment.network

internal class TransactionDeclinedPayload internal constructor(
    val state: String,
    val result: String,
    val title: String,
    val description: String
)
