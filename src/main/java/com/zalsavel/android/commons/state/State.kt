package com.zalsavel.android.commons.state

import com.zalsavel.android.commons.thread.EventsLoop

/**
 * A value that observers follow: each observer gets the current value when added, then every change.
 */
interface State<out T> {

    /**
     * The value right now (observers get it and every later one).
     */
    val currentValue: T

    fun addObserver(observer: StateObserver<T>)

    /**
     * Like the overload above, with every call to the observer posted on eventsLoop.
     */
    fun addObserver(observer: StateObserver<T>, eventsLoop: EventsLoop)

    fun removeObserver(observer: StateObserver<T>)
}
