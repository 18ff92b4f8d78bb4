/*
 * Adapts the internal activation manager to the public interface. It observes the internal state
 * on the given EventsLoop, maps each internal state to a public one and stores the result in its
 * own MutableState. It also forwards each public action as its internal equivalent. The public
 * state keeps whatever value the factory created, Unknown by default, until the first internal
 * notification arrives.
 */
package com.zalsavel.android.qrc.activation

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

class QrcActivationManagerImpl(
    private val internalApi: QrcActivationManagerInternal,
    eventsLoop: EventsLoop,
    stateFactory: ((((QrcActivationManager.State, QrcActivationManager.State) -> Unit)?) -> MutableState<QrcActivationManager.State>) = { _ ->
        MutableState.create(QrcActivationManager.State.Unknown)
    }
) : QrcActivationManager {
    // Declared before stateObserver and the init block, so the state exists before any
    // notification can update it.
    override val state: MutableState<QrcActivationManager.State> = stateFactory(null)

    private val stateObserver = object : StateObserver<QrcActivationManagerInternal.State> {
        override fun onNext(state: QrcActivationManagerInternal.State) {
            this@QrcActivationManagerImpl.state.update { toPublicState(state) }
        }
    }

    init {
        internalApi.state.addObserver(stateObserver, eventsLoop)
    }

    // Drops orgId, ack and attempt. Initial, Starting and NotAuthenticated all become Unknown, and
    // CheckingActivation shows as Activating, so a check on attempt 3 looks the same to callers as
    // the first activation request.
    private fun toPublicState(state: QrcActivationManagerInternal.State): QrcActivationManager.State {
        return when (state) {
            is QrcActivationManagerInternal.State.Initial -> QrcActivationManager.State.Unknown
            is QrcActivationManagerInternal.State.Starting -> QrcActivationManager.State.Unknown
            is QrcActivationManagerInternal.State.NotAuthenticated -> QrcActivationManager.State.Unknown
            is QrcActivationManagerInternal.State.FeatureNotEnabled -> QrcActivationManager.State.FeatureNotEnabled
            is QrcActivationManagerInternal.State.Activating -> QrcActivationManager.State.Activating
            is QrcActivationManagerInternal.State.CheckingActivation -> QrcActivationManager.State.Activating
            is QrcActivationManagerInternal.State.NotActivated -> QrcActivationManager.State.NotActivated
            is QrcActivationManagerInternal.State.ActivationFailed ->
                QrcActivationManager.State.ActivationFailed(state.reason)
            is QrcActivationManagerInternal.State.Activated ->
                QrcActivationManager.State.Activated(state.enabled)
        }
    }

    // Only Activate and SetEnabled can be sent from outside; Start, Stop and the request result
    // actions stay internal.
    override fun action(action: QrcActivationManager.Action) {
        when (action) {
            is QrcActivationManager.Action.Activate ->
                internalApi.action(QrcActivationManagerInternal.Action.Activate(action.id))
            is QrcActivationManager.Action.SetEnabled ->
                internalApi.action(QrcActivationManagerInternal.Action.SetEnabled(action.enabled))
        }
    }
}
