package com.zalsavel.android.qrc.paypal

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.Qrc

const val DEV_FLAG_SIMULATE_US = "PayPalQrc: Simulate UI for US user"

private const val PREFERENCES_NAME = "zalsavel-paypal-qrc-sdk"

/**
 * Reading this before it is assigned throws.
 */
private lateinit var delegate: PayPalQrcSDKDelegate

/**
 * Reuses the Qrc events loop, resolved on first access rather than at load.
 */
private val payPalQrcEventsLoop = lazy { EventsLoop.Qrc }
val EventsLoop.Companion.PayPalQrc: EventsLoop
    get() = payPalQrcEventsLoop.value

private val payPalQrcLog = lazy { Log["PayPalQrc"] }
val Log.Companion.PayPalQrc: Log
    get() = payPalQrcLog.value
