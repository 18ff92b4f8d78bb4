/*
 * Stand-in for the clients of the maker's event-tracking services (the "herd" performance events
 * and the "gdp" product events), which no registry serves and which this app has no account for:
 * a batch handed to them is accepted and dropped, nothing leaves the device.
 */
package com.zalsavel.payments.android.analytics

import org.json.JSONObject

internal class HerdAnalyticsClient private constructor(override val tag: String) : AnalyticsClient {
    override fun send(events: List<JSONObject>, callback: (Boolean) -> Unit) = callback(true)

    companion object {
        fun create(@Suppress("UNUSED_PARAMETER") isDebug: Boolean): AnalyticsClient = HerdAnalyticsClient("herd")
    }
}

internal class GdpAnalyticsClient private constructor(override val tag: String) : AnalyticsClient {
    override fun send(events: List<JSONObject>, callback: (Boolean) -> Unit) = callback(true)

    companion object {
        fun create(@Suppress("UNUSED_PARAMETER") isDebug: Boolean): AnalyticsClient = GdpAnalyticsClient("gdp")
    }
}
