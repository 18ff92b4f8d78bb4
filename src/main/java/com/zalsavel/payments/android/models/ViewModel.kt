package com.zalsavel.payments.android.models

import com.zalsavel.android.commons.state.State

/**
 * A screen model: it publishes its view state and takes the user's intents.
 */
interface ViewModel<S, I> {

    val state: State<S>

    fun intent(intent: I)
}
