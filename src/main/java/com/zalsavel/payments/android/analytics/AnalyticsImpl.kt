/*
 * Sends each event to the first adapter, in the set's iteration order, that returns JSON, and
 * hands that JSON with the adapter's tag to the manager.
 */
package com.zalsavel.payments.android.analytics

import org.json.JSONObject

internal class AnalyticsImpl(
    private val manager: AnalyticsManager,
    private val scheduler: Scheduler,
    private val adapters: Set<Analytics.Adapter>
) : Analytics {

    override fun dispatch(event: Analytics.Event) {

        adapters.forEach { adapter ->
            val eventJson = adapter.onCreateJson(event)

            eventJson?.run {
                manager.dispatch(adapter.tag, this, scheduler)
                // This returns from dispatch itself, so later adapters never see the event.
                return
            }
        }

        throw AssertionError("No adapter for event $event")
    }
}
