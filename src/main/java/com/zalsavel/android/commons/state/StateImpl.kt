/*
 * Keeps one value under the instance lock and pushes each change to observers, each one notified
 * through its own events loop. Registering an observer queues the current value, and update swaps
 * in a new reference, runs the mutate hook, then queues that value for all registered observers.
 */
package com.zalsavel.android.commons.state

import com.zalsavel.android.commons.thread.EventsLoop

internal class StateImpl<T>(initial: T,
                            private val mutate: ((previous: T, current: T) -> Unit)?,
                            private val defaultEventsLoop: () -> EventsLoop) : MutableState<T> {

    /**
     * Set only while mutate runs, so an update called from inside the hook fails instead of
     * re-entering, even though the lock is reentrant.
     */
    private var isMutating: Boolean = false
    private var _state: T = initial
    private val observers: MutableList<ObserverRecord<T>> = arrayListOf()

    override val currentValue: T
        get() = synchronized(this) { _state }

    override fun addObserver(observer: StateObserver<T>) {
        addObserver(observer, defaultEventsLoop())
    }

    override fun addObserver(observer: StateObserver<T>, eventsLoop: EventsLoop) {
        val observerRecord: ObserverRecord<T>
        val item: T

        // The current value is read and posted under the lock, so the first callback reports the
        // state at registration time, ahead of any later update.
        synchronized(this) {
            // Registering the same observer twice is ignored, so it never gets duplicate
            // callbacks.
            if (observers.any { it.observer == observer }) {
                return
            }

            observerRecord = ObserverRecord(observer, eventsLoop)
            observers.add(observerRecord)

            item = _state

            eventsLoop.post {
                observerRecord.observer?.onNext(item)
            }
        }
    }

    override fun removeObserver(observer: StateObserver<T>) {
        synchronized(this) {
            observers.removeAll { observerRecord ->
                if (observerRecord.observer == observer) {
                    // Cleared so that callbacks already queued for this observer do nothing when
                    // they run.
                    observerRecord.observer = null

                    true
                } else {
                    false
                }
            }
        }
    }

    override fun update(action: T.(T) -> T): Boolean {
        synchronized(this) {
            if (isMutating) throw AssertionError("Nested changes are not allowed")

            val previousState: T = _state
            val newState: T = _state.action(_state)

            // Changes are detected by reference, so an action that returns the same instance, even
            // after mutating it, notifies nobody and makes update return false.
            if (previousState !== newState) {
                _state = newState

                isMutating = true
                try {
                    mutate?.invoke(previousState, newState)
                } finally {
                    isMutating = false
                }

                // Posting happens inside the lock, so updates are queued to each observer's loop
                // in the order they were applied.
                observers.forEach { observerRecord ->
                    observerRecord.processor.post {
                        observerRecord.observer?.onNext(newState)
                    }
                }

                return true
            }

            return false
        }
    }

    class ObserverRecord<T>(@Volatile var observer: StateObserver<T>?,
                            val processor: EventsLoop)
}
