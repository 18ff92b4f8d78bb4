package com.zalsavel.payments.android.core

/**
 * The device location as the payment requests report it.
 */
interface LocationInfo {

    sealed class State {
        object Enabled : State()
        object Disabled : State()
        object Denied : State()
    }

    val state: com.zalsavel.android.commons.state.State<State>

    /**
     * The last known location, or null when there is none.
     */
    val lastKnown: LocationData?
}
