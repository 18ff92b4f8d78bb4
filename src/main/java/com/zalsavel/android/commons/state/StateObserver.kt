package com.zalsavel.android.commons.state

/**
 * A fun interface, so a lambda can be passed as an observer.
 */
fun interface StateObserver<in T> {
    fun onNext(state: T)
}
