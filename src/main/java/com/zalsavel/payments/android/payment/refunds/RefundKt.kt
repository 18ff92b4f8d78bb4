/*
 * Lazily created named loggers for refund code, reached as Log.Refund and Log.refundsManager.
 */
package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.Refund: Log by lazy { Log.get("Refund") }

private const val URL_PLANET_REFUND = "refund"

internal val Log.Companion.refundsManager: Log by lazy { Log.get("RefundsManager") }
