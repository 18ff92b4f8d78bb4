/*
 * Shows or hides Datecs reader LED lights in response to transaction activity, through a reducer
 * over the states and actions declared in DatecsLedLightsManager. Updates from the transactions
 * manager become TransactionsChanged actions, and state updates from each tracked transaction
 * become TransactionChanged actions. The action method runs reduce inside MutableState.update and
 * logs each transition. mutate, the state's change hook, calls the visibility callback when
 * LedLightsVisible is entered or left, and moves the per-transaction observer so that only
 * transactions in the current state's list are watched. Nothing happens until inject is called.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.readers.core.ReaderModel
import java.util.UUID
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsLedLightsManager.Action
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsLedLightsManager.Action.TransactionChanged
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsLedLightsManager.Action.TransactionsChanged
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsLedLightsManager.State
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsLedLightsManager.State.Initial
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsLedLightsManager.State.LedLightsHidden
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsLedLightsManager.State.LedLightsVisible

internal class DatecsLedLightsManagerImpl(
		private val ledLightsVisibilityChanger: (Boolean) -> Unit,
		private val eventsLoop: EventsLoop
) : DatecsLedLightsManager {
	/**
	 * Starts in Initial; mutate is handed over as the callback that receives the old and new
	 * state.
	 */
	private val state = MutableState.create<State>(Initial, ::mutate)

	/**
	 * [com.zalsavel.payments.android.payment.TransactionsManager.state]
	 */
	override fun inject(transactions: TransactionsManager) {
		// Only the transactions list is observed here; mutate adds per-transaction observers once
		// transactions appear in the state.
		transactions.state.addObserver(transactionsObserver, eventsLoop)
	}

	private val transactionsObserver: StateObserver<TransactionsManager.State> =
			StateObserver { transactionsState ->
				when (transactionsState) {
					is TransactionsManager.State.Empty -> {
						// An empty manager maps to empty lists, which clears the tracked
						// transactions and, from LedLightsVisible, leaves no lit ids, so the
						// lights are hidden.
						action(TransactionsChanged(emptyList(), emptyList()))
					}
					is TransactionsManager.State.HasTransaction -> {
						// reduce keeps only the active list in the next state.
						action(TransactionsChanged(transactionsState.active, transactionsState.finished))
					}
				}
			}

	/**
	 * One observer instance is shared by every tracked transaction; the action carries only the
	 * new Transaction.State, whose info.id identifies the transaction.
	 */
	private val transactionObserver: StateObserver<Transaction.State> = StateObserver {
		action(TransactionChanged(it))
	}

	internal fun mutate(old: State, new: State) {
		// The callback fires only on the edge into or out of LedLightsVisible, not on
		// visible-to-visible transitions that only add or drop ids.
		if (old !is LedLightsVisible && new is LedLightsVisible) {
			ledLightsVisibilityChanger(true)
		}
		if (old is LedLightsVisible && new !is LedLightsVisible) {
			ledLightsVisibilityChanger(false)
		}

		val oldTransactions = when (old) {
			is Initial -> emptyList()
			is LedLightsHidden -> old.transactions
			is LedLightsVisible -> old.transactions
		}
		val newTransactions = when (new) {
			is Initial -> emptyList()
			is LedLightsHidden -> new.transactions
			is LedLightsVisible -> new.transactions
		}

		// The diff uses list membership. For example, old [A,B] and new [B,C] removes the observer
		// from A and adds it to C, leaving B untouched so it is never registered twice.
		oldTransactions.filterNot(newTransactions::contains).forEach {
			it.state.removeObserver(transactionObserver)
		}

		newTransactions.filterNot(oldTransactions::contains).forEach {
			it.state.addObserver(transactionObserver, eventsLoop)
		}
	}

	private fun action(action: Action) {
		state.update {
			reduce(it, action).also { newState ->
				Log.get("DatecsLedLightsManager").d("State: $it -> $newState: Action: $action")
			}
		}
	}

	/**
	 * Dispatches on the concrete state to the private overloads, which Kotlin selects by the
	 * smart-cast type.
	 */
	internal fun reduce(current: State, action: Action) = when (current) {
		is Initial -> reduce(current, action)
		is LedLightsHidden -> reduce(current, action)
		is LedLightsVisible -> reduce(current, action)
	}

	private fun reduce(current: Initial, action: Action) = when (action) {
		is TransactionsChanged -> {
			LedLightsHidden(action.active)
		}
		is TransactionChanged -> {
			// In Initial no transaction is observed, so a single transaction's change is treated
			// as an invariant violation.
			throw AssertionError("Unexpected in state $current")
		}
	}

	private fun reduce(current: LedLightsHidden, action: Action) = when (action) {
		is TransactionsChanged -> {
			LedLightsHidden(action.active)
		}
		is TransactionChanged -> {
			when (val state = action.state) {
				is Transaction.State.PresentCard -> {
					// Only a card presentation on a DatecsTouchV1 turns the lights on, with that
					// transaction's id as the first lit entry.
					if (state.readerInfo.model == ReaderModel.DatecsTouchV1) {
						LedLightsVisible(current.transactions, listOf(state.info.id))
					} else {
						current
					}
				}
				else -> {
					current
				}
			}
		}
	}

	private fun reduce(current: LedLightsVisible, action: Action) = when (action) {
		is TransactionsChanged -> {
			// Keeps only the lit ids whose transaction is still active. For example, leds [a,b]
			// with only b active gives [b] and stays visible; if none remain, the lights are
			// hidden.
			val leds = current.leds.filter { id -> action.active.any { it.id == id } }

			if (leds.isEmpty()) {
				LedLightsHidden(action.active)
			} else {
				LedLightsVisible(action.active, leds)
			}
		}
		is TransactionChanged -> {
			when (val state = action.state) {
				is Transaction.State.PresentCard -> {
					if (state.readerInfo.model == ReaderModel.DatecsTouchV1) {
						// Appends without a duplicate check, so a repeated PresentCard adds the id
						// twice; toState's filter later removes all copies at once.
						LedLightsVisible(current.transactions, current.leds + state.info.id)
					} else {
						current
					}
				}
				is Transaction.State.Authorizing -> {
					// Authorizing, LoadingReaders, Failed and Completed each remove that
					// transaction's id from the lit set.
					toState(current, state.info.id)
				}
				is Transaction.State.LoadingReaders -> {
					toState(current, state.info.id)
				}
				is Transaction.State.Failed -> {
					toState(current, state.info.id)
				}
				is Transaction.State.Completed -> {
					toState(current, state.info.id)
				}
				else -> {
					current
				}
			}
		}
	}

	/**
	 * Removes every occurrence of the id. For example, [a,b] minus a stays visible with [b], while
	 * [a] minus a becomes LedLightsHidden with the same transactions. An absent id gives an equal
	 * visible state.
	 */
	private fun toState(from: LedLightsVisible, remove: UUID): State {
		val leds = from.leds.filter {
			it != remove
		}
		return if (leds.isEmpty()) {
			LedLightsHidden(from.transactions)
		} else {
			LedLightsVisible(from.transactions, leds)
		}
	}
}
