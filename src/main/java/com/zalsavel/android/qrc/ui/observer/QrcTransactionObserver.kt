/*
 * Tracks a transaction manager and then one subscribed transaction through a small state machine,
 * and passes their state updates to subclass hooks. Public calls and observer callbacks become
 * Action values posted to the events loop, where a reducer for each State subclass computes the
 * next state inside the MutableState. onMutate then adds or removes observers, cancels an
 * unfinished transaction on stop and calls the hooks. The expected order is start, then a first
 * manager state, then subscribe; stop leads to the terminal Invalid state.
 */
package com.zalsavel.android.qrc.ui.observer

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.transaction.QrcTransaction
import com.zalsavel.android.qrc.transaction.QrcTransactionManager

abstract class QrcTransactionObserver private constructor(
    stateFactory: ((QrcTransactionObserver.State, QrcTransactionObserver.State) -> Unit) -> MutableState<QrcTransactionObserver.State> = { MutableState.create(State.Initial, it) },
    private val transactionManager: QrcTransactionManager,
    private val eventsLoop: EventsLoop,
    log: Log
) {

    // Uses EventsLoop.main and a MutableState that starts at Initial.
    constructor(transactionManager: QrcTransactionManager, log: Log) : this({ MutableState.create(State.Initial, it) }, transactionManager, EventsLoop.Companion.main, log)

    // Lets the caller supply the events loop and state factory; logging goes to the logger named
    // Test.
    constructor(
        transactionManager: QrcTransactionManager,
        eventsLoop: EventsLoop,
        stateFactory: ((QrcTransactionObserver.State, QrcTransactionObserver.State) -> Unit) -> MutableState<QrcTransactionObserver.State>
    ) : this(stateFactory, transactionManager, eventsLoop, Log.get("Test"))

    // Lazy, and suffixed with the identity hash so log lines from separate observers can be told
    // apart.
    private val logger by lazy { log.get("QrcTransactionObserver-${hashCode()}") }

    // The factory receives onMutate as the callback for old and new state pairs, so every side
    // effect of a transition runs from there.
    private val state = stateFactory(::onMutate)

    // Both observers are registered with eventsLoop and only wrap each value in an Action, so
    // updates pass through the same reducer queue as public calls.
    private val managerStateObserver = object : StateObserver<QrcTransactionManager.State> {
        override fun onNext(value: QrcTransactionManager.State) {
            action(Action.TransactionManagerState(value))
        }
    }

    private val transactionStateObserver = object : StateObserver<QrcTransaction.State> {
        override fun onNext(value: QrcTransaction.State) {
            action(Action.TransactionState(value))
        }
    }

    // Posting means each reduction runs on eventsLoop, one after another, whatever thread called
    // start, stop or subscribe.
    private fun action(action: Action) {
        eventsLoop.post {
            state.update { state ->
                state.reduce(action).apply {
                    // Reducers return the same instance for ignored actions, so a reference check
                    // tells a real transition from a no-op and keeps the log quiet.
                    if (state !== this) {
                        logger.d("State: $state -> $this Action: $action")
                    }
                }
            }
        }
    }

    private fun onMutate(old: State, newState: State) {
        // Subscriptions follow entering and leaving the capability interfaces, not each state
        // change: moving from ConnectingToTransactionManager to ConnectedToTransactionManager
        // keeps the single manager observer, while moving on to ConnectingToTransaction removes it
        // and adds the transaction observer.
        if (old !is State.HasTransactionManager && newState is State.HasTransactionManager) {
            transactionManager.state.addObserver(managerStateObserver, eventsLoop)
        }
        if (old is State.HasTransactionManager && newState !is State.HasTransactionManager) {
            transactionManager.state.removeObserver(managerStateObserver)
        }
        if (old !is State.HasTransaction && newState is State.HasTransaction) {
            newState.transaction.state.addObserver(transactionStateObserver, eventsLoop)
        }
        if (old is State.HasTransaction && newState !is State.HasTransaction) {
            old.transaction.state.removeObserver(transactionStateObserver)
        }
        // On stop, cancel the subscribed transaction unless it has already finished
        if (newState is State.Invalid && old is State.HasTransaction) {
            // ConnectingToTransaction has no known state yet, so it is always cancelled; a
            // ConnectedToTransaction whose last state is Completed or Failed is left alone.
            when (old) {
                is State.ConnectedToTransaction -> when (old.state) {
                    is QrcTransaction.State.Completed -> Unit
                    is QrcTransaction.State.Failed -> Unit
                    else -> old.transaction.action(QrcTransaction.Action.Cancel)
                }
                else -> old.transaction.action(QrcTransaction.Action.Cancel)
            }
        }
        // The hooks fire for every new ConnectedTo state, including repeated updates while already
        // connected.
        if (newState is State.ConnectedToTransactionManager) {
            onQrcTransactionManagerState(newState.manager, newState.state)
        }
        if (newState is State.ConnectedToTransaction) {
            onQrcTransactionState(newState.transaction, newState.state)
        }
    }

    abstract fun onQrcTransactionManagerState(manager: QrcTransactionManager, current: QrcTransactionManager.State)

    abstract fun onQrcTransactionState(transaction: QrcTransaction, current: QrcTransaction.State)

    // Dispatches to the reducer for each state; the when is exhaustive over the sealed State, so a
    // new state needs a reducer here.
    private fun State.reduce(action: Action) = when (this) {
        is State.Initial -> reduce(action)
        is State.ConnectingToTransactionManager -> reduce(action)
        is State.ConnectedToTransactionManager -> reduce(action)
        is State.ConnectingToTransaction -> reduce(action)
        is State.ConnectedToTransaction -> reduce(action)
        is State.Invalid -> reduce(action)
    }

    fun start() {
        action(Action.Start)
    }

    fun stop() {
        action(Action.Stop)
    }

    // Takes effect only while ConnectedToTransactionManager; in any other state the request is
    // dropped, not queued.
    fun subscribe(transaction: QrcTransaction) {
        action(Action.SubscribeToTransaction(transaction))
    }

    // Stop before start goes straight to Invalid, so a later start does nothing.
    private fun State.Initial.reduce(action: Action) = when (action) {
        Action.Start -> State.ConnectingToTransactionManager(transactionManager)
        Action.Stop -> State.Invalid
        is Action.TransactionManagerState -> this
        is Action.SubscribeToTransaction -> this
        is Action.TransactionState -> this
    }

    // Subscribe is ignored until the manager has reported at least one state.
    private fun State.ConnectingToTransactionManager.reduce(action: Action) = when (action) {
        Action.Start -> this
        Action.Stop -> State.Invalid
        is Action.TransactionManagerState -> State.ConnectedToTransactionManager(manager, action.state)
        is Action.SubscribeToTransaction -> this
        is Action.TransactionState -> this
    }

    // Each manager update replaces the state with a new instance, which triggers the hook again.
    private fun State.ConnectedToTransactionManager.reduce(action: Action) = when (action) {
        Action.Start -> this
        Action.Stop -> State.Invalid
        is Action.TransactionManagerState -> State.ConnectedToTransactionManager(manager, action.state)
        is Action.SubscribeToTransaction -> State.ConnectingToTransaction(action.transaction)
        is Action.TransactionState -> this
    }

    // The first transaction update completes the connection; manager updates no longer arrive
    // because that observer was removed.
    private fun State.ConnectingToTransaction.reduce(action: Action) = when (action) {
        Action.Start -> this
        Action.Stop -> State.Invalid
        is Action.TransactionManagerState -> this
        is Action.SubscribeToTransaction -> this
        is Action.TransactionState -> State.ConnectedToTransaction(transaction, action.state)
    }

    private fun State.ConnectedToTransaction.reduce(action: Action) = when (action) {
        Action.Start -> this
        Action.Stop -> State.Invalid
        is Action.TransactionManagerState -> this
        is Action.SubscribeToTransaction -> this
        is Action.TransactionState -> State.ConnectedToTransaction(transaction, action.state)
    }

    // Invalid is terminal: every action returns this, so the observer cannot be restarted.
    private fun State.Invalid.reduce(action: Action) = when (action) {
        Action.Start -> this
        Action.Stop -> this
        is Action.TransactionManagerState -> this
        is Action.SubscribeToTransaction -> this
        is Action.TransactionState -> this
    }

    // The description backs toString, so transition logs show readable names.
    sealed class State(private val description: String) {

        override fun toString(): String = description

        interface HasTransactionManager {
            val manager: QrcTransactionManager
        }

        interface HasTransaction {
            val transaction: QrcTransaction
        }

        object Initial : State("Initial")

        class ConnectingToTransactionManager(override val manager: QrcTransactionManager) : State("ConnectingToTransactionManager"), HasTransactionManager

        class ConnectedToTransactionManager(override val manager: QrcTransactionManager, val state: QrcTransactionManager.State) : State("ConnectedToTransactionManager"), HasTransactionManager

        class ConnectingToTransaction(override val transaction: QrcTransaction) : State("ConnectingToTransaction"), HasTransaction

        class ConnectedToTransaction(override val transaction: QrcTransaction, val state: QrcTransaction.State) : State("ConnectedToTransaction"), HasTransaction

        object Invalid : State("Invalid")
    }

    sealed class Action(private val description: String) {

        override fun toString(): String = description

        object Start : Action("Start")

        object Stop : Action("Stop")

        /**
         * Includes the reported state in its description for the transition log.
         */
        class TransactionManagerState(val state: QrcTransactionManager.State) : Action("TransactionManagerState($state)")

        class TransactionState(val state: QrcTransaction.State) : Action("TransactionState($state)")

        class SubscribeToTransaction(val transaction: QrcTransaction) : Action("SubscribeToTransaction")
    }

    companion object
}
