/*
 * Defines the online PIN context code and a lazily created logger under the transaction log.
 */
@file:JvmName("ReaderTransactionAuthorizerKt")

package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.util.Log

internal const val ONLINE_PIN_CONTEXT = "op"

internal val Log.Companion.readerTransactionAuthorizer: Log by lazy {
    Log.transaction.get("ReaderTransactionAuthorizer")
}
