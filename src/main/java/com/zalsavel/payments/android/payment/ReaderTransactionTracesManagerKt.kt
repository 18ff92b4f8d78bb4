/*
 * Holds a tracing switch set to false and the lazily created TransactionTrace logger that trace
 * reports print to.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.util.Log

private const val TRACE_ENABLED: Boolean = false

internal val Log.Companion.transactionTrace: Log by lazy { Log.get("TransactionTrace") }
