/*
 * Declares a manager that stores and sends analytics JSON and exposes its Working or Ready state
 * to observers. getInstance lazily builds one shared instance from two clients, event storage and
 * the analytics loop.
 */
package com.zalsavel.payments.android.analytics

import android.content.Context

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

import org.json.JSONObject

interface AnalyticsManager {
    fun dispatch(tag: String, json: JSONObject, scheduler: Scheduler)

    val state: com.zalsavel.android.commons.state.State<State>

    fun startDispatching()

    sealed class State {
        @Suppress("unused")
        class Working(val observers: List<Pair<Dispatcher, StateObserver<Dispatcher.State>>>) : State() {
            override fun toString(): String {
                return "Working"
            }
        }

        object Ready : State() {
            override fun toString(): String {
                return "Ready"
            }
        }
    }
 
    companion object {

        /**
         * This is volatile so the unlocked read in getInstance sees an instance that another
         * thread has fully published.
         */
        @Volatile
        private var analytics: AnalyticsManager? = null

        fun getInstance(context: Context): AnalyticsManager =
            analytics
                ?: synchronized(this) {
                    // The instance is checked again under the lock, so two threads that both
                    // passed the first null check build only one instance.
                    analytics ?: run {
                        val herdClient: AnalyticsClient = HerdAnalyticsClient.create(false)
                        val gdpClient: AnalyticsClient = GdpAnalyticsClient.create(false)
                        val eventStorage: EventStorage = EventStorage.create(context)

                        AnalyticsManagerImpl(
                            listOf(herdClient, gdpClient),
                            eventStorage,
                            EventsLoop.analyticsLoop
                        ).also { analytics = it }
                    }
                }
    }
}
