package com.zalsavel.payments.android.analytics

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop

/**
 * Sends the stored batches of one client, oldest first, until none is left or a send fails.
 */
class Dispatcher(
    private val client: AnalyticsClient,
    private val storage: EventStorage,
    private val loop: EventsLoop
) {
    sealed class State {
        object Idle : State()
        object Working : State()
        class Done(val isSuccessful: Boolean) : State()
    }

    @Volatile
    private var current: State = State.Idle
    /**
     * current follows every new value so isDone can be read on any thread without observing.
     */
    private val _state = MutableState.create<State>(State.Idle) { _, new -> current = new }
    val state: com.zalsavel.android.commons.state.State<State> = _state

    val isDone: Boolean get() = current is State.Done

    fun start() {
        _state.update { State.Working }
        // The work runs on the loop, never on the thread that calls start.
        loop.post { next() }
    }

    private fun next() {
        val (path, events) = storage.query(client.tag)
        if (events.isEmpty()) {
            // A file whose lines are all unreadable is deleted here too, so it can't hold up later
            // batches.
            storage.delete(path)
            _state.update { State.Done(true) }
            return
        }
        client.send(events) { sent ->
            loop.post {
                if (sent) {
                    storage.delete(path)
                    next()
                } else {
                    // The batch stays stored and is sent again on the next start.
                    _state.update { State.Done(false) }
                }
            }
        }
    }
}
