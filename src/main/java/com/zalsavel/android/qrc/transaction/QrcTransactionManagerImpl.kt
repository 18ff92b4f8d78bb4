/*
 * Wraps QrcTransactionManagerInternal as the public QrcTransactionManager. It observes the
 * internal state on the given events loop, converts each internal state into one of three public
 * states, and writes that into its own state. Scheduling actions are forwarded to the internal API
 * with the same id, checkout and reference.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

/**
 * The default state factory ignores the change callback and starts in NotReady.
 */
class QrcTransactionManagerImpl(private val internalApi: QrcTransactionManagerInternal, eventsLoop: EventsLoop, stateFactory: ((onStateChanged: ((QrcTransactionManager.State, QrcTransactionManager.State) -> Unit)?) -> MutableState<QrcTransactionManager.State>) = { MutableState.create(QrcTransactionManager.State.NotReady) }) : QrcTransactionManager {

    // The factory is called with null, so no change callback is registered through it.
    override val state: MutableState<QrcTransactionManager.State> = stateFactory(null)

    private val stateObserver = object : StateObserver<QrcTransactionManagerInternal.State> {
        override fun onNext(internalState: QrcTransactionManagerInternal.State) {
            // Every internal change replaces the public state. For example, internal
            // Busy(transaction) becomes public Busy(transaction.publicApi).
            state.update { internalState.toPublicState() }
        }
    }

    init {
        // state and stateObserver are declared above this block, so both are initialized before
        // the observer is registered, and the observer's writes always find state ready.
        internalApi.state.addObserver(stateObserver, eventsLoop)
    }

    // Initial, Starting and NotAuthenticated all collapse to NotReady, so public callers cannot
    // tell these three apart.
    private fun QrcTransactionManagerInternal.State.toPublicState() =
        when (this) {
            is QrcTransactionManagerInternal.State.Initial -> QrcTransactionManager.State.NotReady
            is QrcTransactionManagerInternal.State.Starting -> QrcTransactionManager.State.NotReady
            is QrcTransactionManagerInternal.State.NotAuthenticated -> QrcTransactionManager.State.NotReady
            is QrcTransactionManagerInternal.State.Ready -> QrcTransactionManager.State.Ready
            is QrcTransactionManagerInternal.State.Busy -> QrcTransactionManager.State.Busy(transaction.publicApi)
        }

    override fun action(action: QrcTransactionManager.Action) {
        when (action) {
            is QrcTransactionManager.Action.ScheduleTransaction -> internalApi.action(QrcTransactionManagerInternal.Action.ScheduleTransaction(action.id, action.checkout, action.reference))
        }
    }
}

/**
 * Uses the constructor's default state factory, which starts in NotReady.
 */
fun QrcTransactionManager.Companion.create(
    internalApi: QrcTransactionManagerInternal,
    eventsLoop: EventsLoop
): QrcTransactionManager =
    QrcTransactionManagerImpl(
        internalApi,
        eventsLoop
    )

/**
 * Same as above, but with a caller-supplied state factory, which is still invoked with a null
 * callback.
 */
fun QrcTransactionManager.Companion.create(
    internalApi: QrcTransactionManagerInternal,
    stateFactory: (((QrcTransactionManager.State, QrcTransactionManager.State) -> Unit)?) -> MutableState<QrcTransactionManager.State>,
    eventsLoop: EventsLoop
): QrcTransactionManager =
    QrcTransactionManagerImpl(
        internalApi,
        eventsLoop,
        stateFactory
    )
