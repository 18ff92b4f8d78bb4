/*
 * Locks the system UI while a DatecsTouchV1 transaction is preparing, and unlocks it once no such
 * transaction holds a lock. Observers on the transactions manager and on each transaction turn
 * their changes into actions. action() reduces each action against the current state through the
 * reduce overloads. The state holder is created with mutate as its callback, which gets the old
 * and new states, toggles the UI lock and moves the shared transaction observer to the new
 * transaction list. Nothing happens until inject() is called.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.payments.android.payment.vendors.datecs.SystemUiLocker.State
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.readers.core.ReaderModel
import java.util.UUID

class SystemUiLockerImpl(private val systemUi: SystemUi, private val eventsLoop: EventsLoop) : SystemUiLocker {

    /**
     * Starts in Initial, which carries no transactions and no locks; mutate is handed over here to
     * react to each transition.
     */
    private val state: MutableState<SystemUiLocker.State> = MutableState.create(
            State.Initial, ::mutate)

    /**
     * Empty is mapped to empty lists, so the reducer drops every transaction; the reducers read
     * only the active list of TransactionsChanged.
     */
    private val transactionsObserver = object : StateObserver<TransactionsManager.State> {
        override fun onNext(value: TransactionsManager.State) {
            when (value) {
                is TransactionsManager.State.Empty -> action(SystemUiLocker.Action.TransactionsChanged(emptyList(), emptyList()))
                is TransactionsManager.State.HasTransaction -> action(SystemUiLocker.Action.TransactionsChanged(value.active, value.finished))
            }
        }
    }

    /**
     * A single observer instance is attached to every transaction in the current state's list, so
     * one action type covers all of them.
     */
    private val transactionObserver = object : StateObserver<Transaction.State> {
        override fun onNext(value: Transaction.State) {
            action(SystemUiLocker.Action.TransactionChanged(value))
        }
    }

    /**
     * Until this runs no actions are produced and the state stays Initial; updates are delivered
     * on eventsLoop.
     */
    override fun inject(transactions: TransactionsManager) {
        transactions.state.addObserver(transactionsObserver, eventsLoop)
    }

    internal fun mutate(old: SystemUiLocker.State, new: SystemUiLocker.State) {
        // Locks only when entering UiLocked, so adding a second lock while already locked does not
        // call lockUi again.
        if (old !is State.UiLocked && new is State.UiLocked) {
            systemUi.lockUi()
        }

        if (old is State.UiLocked && new !is State.UiLocked) {
            systemUi.unlockUi()
        }

        // Initial holds no transactions, so it counts as an empty list for the diff below.
        val oldTransactions = when (old) {
            is State.Initial -> emptyList()
            is State.UiLocked -> old.transactions
            is State.UiNotLocked -> old.transactions
        }
        val newTransactions = when (new) {
            is State.Initial -> emptyList()
            is State.UiLocked -> new.transactions
            is State.UiNotLocked -> new.transactions
        }
        // Diffs by contains (equals), so a transaction in both lists keeps its one subscription:
        // old [A,B], new [B,C] removes A and adds C.
        oldTransactions.filter { !newTransactions.contains(it) }.forEach {
            it.state.removeObserver(transactionObserver)
        }
        newTransactions.filter { !oldTransactions.contains(it) }.forEach {
            it.state.addObserver(transactionObserver, eventsLoop)
        }
    }

    private fun action(action: SystemUiLocker.Action) {
        // The reducer runs inside update, and each transition is logged with the action that
        // caused it.
        state.update { current ->
            val newState = reduce(current, action)
            Log.get("SystemUiLocker").d("State: $current -> $newState: Action: $action")
            return@update newState
        }
    }

    /**
     * Dispatches to the overload that matches the runtime type of the current state.
     */
    internal fun reduce(current: SystemUiLocker.State, action: SystemUiLocker.Action): SystemUiLocker.State = when (current) {
        is State.Initial -> reduce(current, action)
        is State.UiNotLocked -> reduce(current, action)
        is State.UiLocked -> reduce(current, action)
    }

    /**
     * Transaction observers are only attached once a state holds transactions, so
     * TransactionChanged in Initial is treated as impossible and throws.
     */
    private fun reduce(current: State.Initial, action: SystemUiLocker.Action) = when (action) {
        is SystemUiLocker.Action.TransactionChanged -> throw AssertionError("Unexpected in state $current")
        is SystemUiLocker.Action.TransactionsChanged -> State.UiNotLocked(action.active)
    }

    private fun reduce(current: State.UiNotLocked, action: SystemUiLocker.Action) = when (action) {
        is SystemUiLocker.Action.TransactionsChanged -> State.UiNotLocked(action.active)
        is SystemUiLocker.Action.TransactionChanged -> when (val state = action.state) {
            is Transaction.State.Preparing -> {
                // Lock only for Datecs Touch
                when (state.readerInfo.model) {
                    // First lock: the lock list holds just the id of this preparing transaction.
                    ReaderModel.DatecsTouchV1 -> State.UiLocked(current.transactions, listOf(state.info.id))
                    else -> current
                }
            }
            else -> current
        }
    }

    private fun reduce(current: State.UiLocked, action: SystemUiLocker.Action) = when (action) {
        is SystemUiLocker.Action.TransactionsChanged -> {
            // Keeps only locks whose transaction is still active: locks [A,B] with active [B,C]
            // give [B]; with none left the UI unlocks.
            val locks = current.locks.filter { lock ->
                action.active.any { transaction -> transaction.id == lock }
            }
            if (locks.isEmpty()) {
                State.UiNotLocked(action.active)
            } else {
                State.UiLocked(action.active, locks)
            }
        }
        is SystemUiLocker.Action.TransactionChanged -> {
            when (val state = action.state) {
                is Transaction.State.Preparing -> {
                    // Lock only for Datecs Touch
                    when (state.readerInfo.model) {
                        // Appends without checking for duplicates; toState's filter later removes
                        // every copy of an id.
                        ReaderModel.DatecsTouchV1 -> State.UiLocked(current.transactions, current.locks + state.info.id)
                        else -> current
                    }
                }

                is Transaction.State.LoadingReaders -> {
                    // LoadingReaders, Failed and Completed all release the lock held by that
                    // transaction.
                    toState(current.locks, state.info.id, current.transactions)
                }
                is Transaction.State.Failed -> {
                    toState(current.locks, state.info.id, current.transactions)
                }
                is Transaction.State.Completed -> {
                    toState(current.locks, state.info.id, current.transactions)
                }
                else -> current
            }
        }
    }

    /**
     * Drops every occurrence of remove: locks [A,B] with remove A give UiLocked [B], and locks [A]
     * give UiNotLocked.
     */
    private fun toState(locks: List<UUID>, remove: UUID, transactions: List<Transaction>): SystemUiLocker.State {
        val list = locks.filter { it != remove }
        return if (list.isEmpty()) {
            State.UiNotLocked(transactions)
        } else {
            State.UiLocked(transactions, list)
        }
    }
}
