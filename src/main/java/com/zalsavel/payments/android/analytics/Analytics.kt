package com.zalsavel.payments.android.analytics

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log

/**
 * Created on first use and shared by all analytics logging.
 */
internal val Log.Companion.Analytics: Log
        by lazy { Log.get("Analytics") }

/**
 * One lazily created loop shared by every caller in this package.
 */
internal val EventsLoop.Companion.analyticsLoop: EventsLoop
        by lazy { EventsLoop.create("analytics") }
