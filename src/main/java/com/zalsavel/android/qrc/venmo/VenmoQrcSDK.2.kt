package com.zalsavel.android.qrc.venmo

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.qrc

private lateinit var delegate: VenmoQrcSDKDelegate

private const val PREFERENCES_NAME = "zalsavel-venmo-qrc-sdk"

// Dev Flags

const val DEV_FLAG_SIMULATE_US = "VenmoQrc: Simulate UI for US user"

/**
 * Venmo shares the QRC events loop, so its work is ordered with other QRC work rather than run on
 * a separate thread.
 */
internal val EventsLoop.Companion.venmoQrc: EventsLoop
    get() = venmoQrcEventsLoop

private val venmoQrcEventsLoop: EventsLoop by lazy {
    EventsLoop.qrc
}

internal val Log.Companion.venmoQrc: Log
    get() = venmoQrcLog

private const val VENMO_QRC_LOG_SCOPE = "VenmoQrc"

/**
 * Created lazily on first use, so the scoped logger is built only if Venmo logging actually
 * happens.
 */
private val venmoQrcLog: Log by lazy {
    Log[VENMO_QRC_LOG_SCOPE]
}
