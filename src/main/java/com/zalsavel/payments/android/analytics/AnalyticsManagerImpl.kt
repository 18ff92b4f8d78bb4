package com.zalsavel.payments.android.analytics

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import org.json.JSONObject

/**
 * Stores dispatched events and schedules their sending; startDispatching runs one dispatcher per
 * client, and the state is Ready again once all of them are done.
 */
internal class AnalyticsManagerImpl(
    private val clients: List<AnalyticsClient>,
    private val storage: EventStorage,
    private val loop: EventsLoop
) : AnalyticsManager {

    override val state = MutableState.create<AnalyticsManager.State>(AnalyticsManager.State.Ready)

    override fun dispatch(tag: String, json: JSONObject, scheduler: Scheduler) {
        // Storing and scheduling run on the loop, in order with the dispatchers' steps.
        loop.post {
            // A failed store is logged and the event dropped; scheduling still runs.
            if (!storage.put(tag, json, BATCH_LIMIT)) Log.analytics.e("Can't store event for $tag")
            scheduler.schedule()
        }
    }

    override fun startDispatching() {
        loop.post {
            state.update { current ->
                if (current is AnalyticsManager.State.Working) return@update current
                val dispatchers = clients.map { client ->
                    val dispatcher = Dispatcher(client, storage, loop)
                    dispatcher to StateObserver<Dispatcher.State> { onDispatcherChanged() }
                }
                AnalyticsManager.State.Working(dispatchers).also { working ->
                    working.observers.forEach { (dispatcher, observer) ->
                        dispatcher.state.addObserver(observer, loop)
                        dispatcher.start()
                    }
                }
            }
        }
    }

    private fun onDispatcherChanged() {
        state.update { current ->
            if (current !is AnalyticsManager.State.Working) return@update current
            // Ready only once every dispatcher is Done, whether its sends succeeded or not.
            val done = current.observers.all { (dispatcher, _) -> dispatcher.isDone }
            if (!done) return@update current
            // Observers are removed so finished dispatchers no longer call back.
            current.observers.forEach { (dispatcher, observer) -> dispatcher.state.removeObserver(observer) }
            AnalyticsManager.State.Ready
        }
    }

    private companion object {
        const val BATCH_LIMIT = 100
    }
}
