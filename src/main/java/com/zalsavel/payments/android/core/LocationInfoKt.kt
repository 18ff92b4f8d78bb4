/*
 * Location constants: a lazily created log, the three-second update wait, the 250 ms
 * permission-poll delay and its tag, and the 30-minute staleness limit.
 */
@file:JvmName("LocationInfoKt")

package com.zalsavel.payments.android.core

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.location: Log by lazy { Log["Location"] }

internal const val LOCATION_WAIT_TIMEOUT_MILLIS = 3_000L
internal const val LOCATION_PERMISSION_CHECK_DELAY_MS = 250L
internal const val LOCATION_PERMISSION_CHECK_TAG = "LOCATION_PERMISSION_CHECK_TAG"
internal const val LOCATION_REFRESH_INTERVAL_MIN = 30L
