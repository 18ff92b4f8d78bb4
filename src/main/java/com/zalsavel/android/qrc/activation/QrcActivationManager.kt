/*
 * Defines the public activation contract: callers send Action values through action() and watch
 * the read-only state. The two internal create functions build the implementation on a given
 * EventsLoop, and the second also takes a custom state factory.
 */
package com.zalsavel.android.qrc.activation

import java.util.UUID
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop

interface QrcActivationManager {
    sealed class State(
        private val name: String
    ) {
        override fun toString(): String = name

        object Unknown : State("Unknown")
        object FeatureNotEnabled : State("FeatureNotEnabled")
        object Activating : State("Activating")
        class ActivationFailed(val reason: QrcActivationFailureReason) : State("ActivationFailed")
        object NotActivated : State("NotActivated")
        /**
         * The flag is part of the name, so Activated(true) prints "Activated(true)".
         */
        class Activated(val enabled: Boolean) : State("Activated($enabled)")
    }

    sealed class Action(
        private val name: String
    ) {
        override fun toString(): String = name

        class Activate(val id: UUID) : Action("Activate")
        class SetEnabled(val enabled: Boolean) : Action("setEnabled($enabled)")
    }

    fun action(action: Action)
    val state: com.zalsavel.android.commons.state.State<State>

    /**
     * Empty companion that is the receiver for the create extension functions below.
     */
    companion object
}

internal fun QrcActivationManager.Companion.create(
    internalApi: QrcActivationManagerInternal,
    eventsLoop: EventsLoop,
): QrcActivationManager {
    return QrcActivationManagerImpl(internalApi, eventsLoop)
}

/**
 * The factory receives an optional change callback, and the implementation always calls it with
 * null.
 */
internal fun QrcActivationManager.Companion.create(
    internalApi: QrcActivationManagerInternal,
    stateFactory: (((QrcActivationManager.State, QrcActivationManager.State) -> Unit)?) -> MutableState<QrcActivationManager.State>,
    eventsLoop: EventsLoop,
): QrcActivationManager {
    return QrcActivationManagerImpl(internalApi, eventsLoop, stateFactory)
}
