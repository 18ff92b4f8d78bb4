/*
 * Runs a callback once when a Lifecycle moves to the DESTROYED state.
 */
package com.zalsavel.android.qrc.ui.observer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

fun Lifecycle.onDestroyed(block: () -> Unit) {
    addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event.targetState == Lifecycle.State.DESTROYED) {
                // The observer removes itself before running block, so block runs only once and
                // the lifecycle stops holding the observer.
                removeObserver(this)
                block()
            }
        }
    })
}
