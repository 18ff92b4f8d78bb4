package com.zalsavel.payments.android.analytics

import android.content.Context
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Created on first use and shared by all analytics logging.
 */
internal val Log.Companion.Analytics: Log
        by lazy { Log.get("Analytics") }

@get:JvmName("getAnalyticsLog")
internal val Log.Companion.analytics: Log get() = Analytics

/**
 * One lazily created loop shared by every caller in this package.
 */
internal val EventsLoop.Companion.analyticsLoop: EventsLoop
        by lazy { EventsLoop.create("analytics") }

/**
 * The SDK's event tracking: each event goes to the first adapter that turns it into JSON, is kept
 * on disk, and is sent in batches by the scheduled analytics job.
 */
interface Analytics {

    interface Event

    interface Adapter {
        val tag: String

        /**
         * The event as this adapter's JSON, or null when the event is not this adapter's kind.
         */
        fun onCreateJson(event: Event): JSONObject?
    }

    fun dispatch(event: Event)

    class Builder(private val context: Context) {
        private val adapters = linkedSetOf<Adapter>()
        private var interval: Long = 1
        private var unit: TimeUnit = TimeUnit.HOURS
        private var roaming = false

        fun adapter(adapter: Adapter) = apply { adapters += adapter }

        fun interval(value: Long, unit: TimeUnit) = apply {
            interval = value
            this.unit = unit
        }

        fun allowRoaming() = apply { roaming = true }

        fun build(): Analytics = AnalyticsImpl(
            AnalyticsManager.getInstance(context),
            Scheduler.create(context, interval, unit, roaming),
            adapters
        )
    }
}
