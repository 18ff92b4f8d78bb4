/*
 * Defines a state holder whose value changes only through update, and factories that build it with
 * an optional change hook.
 */
package com.zalsavel.android.commons.state

import com.zalsavel.android.commons.thread.EventsLoop

interface MutableState<T> : State<T> {

    fun update(action: T.(T) -> T): Boolean

    companion object {

        fun <T> create(initial: T, mutate: ((previous: T, current: T) -> Unit)? = null): MutableState<T> =
                StateImpl(initial, mutate, { EventsLoop.main })

        /**
         * Unlike the public factory, this takes the default events loop directly instead of using
         * the main loop.
         */
        internal fun <T> create(initial: T,
                                mutate: ((previous: T, current: T) -> Unit)?,
                                defaultEventsLoop: EventsLoop): MutableState<T> =
                StateImpl(initial, mutate, { defaultEventsLoop })
    }
}
