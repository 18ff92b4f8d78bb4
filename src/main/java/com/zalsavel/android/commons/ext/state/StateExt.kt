package com.zalsavel.android.commons.ext.state

import androidx.lifecycle.LiveData
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

/**
 * A LiveData that follows this state while it has active observers.
 */
fun <T> State<T>.toLiveData(): LiveData<T> = StateLiveData(this)

private class StateLiveData<T>(private val state: State<T>) : LiveData<T>() {

    private val observer = StateObserver<T> { value = it }

    override fun onActive() {
        state.addObserver(observer, EventsLoop.main)
    }

    override fun onInactive() {
        state.removeObserver(observer)
    }
}
