/*
 * Exposes a lazily created Log tagged Transaction on Log.Companion.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.util.Log

private const val READER_WAITING_TIMEOUT_SEC = 20

internal val Log.Companion.transaction: Log by lazy { Log.get("Transaction") }
