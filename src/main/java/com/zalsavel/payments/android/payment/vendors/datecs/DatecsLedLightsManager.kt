/*
 * Declares the contract for the Datecs LED manager: the states and actions its reducer works on,
 * and a companion object that can be called as a factory. A state holds the tracked transactions
 * and, while visible, the ids that keep the lights on. The toString overrides print only list
 * sizes.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionsManager
import java.util.UUID

internal interface DatecsLedLightsManager {
	fun inject(transactions: TransactionsManager)

	sealed class State {
		object Initial : State() {
            override fun toString() = "Initial"
        }

		class LedLightsHidden(val transactions: List<Transaction>) : State() {
            override fun toString() = "LedLightsHidden(${transactions.size})"
        }

		// leds holds the ids of transactions whose card presentation on a DatecsTouchV1 turned the
		// lights on.
		class LedLightsVisible(val transactions: List<Transaction>, val leds: List<UUID>) : State() {
			override fun toString() = "LedLightsVisible(${transactions.size})"
		}
	}

	sealed class Action {
		class TransactionsChanged(val active: List<Transaction>, val finished: List<Transaction>) : Action() {
            override fun toString() = "TransactionsChanged(${active.size}, ${finished.size})"
		}
		class TransactionChanged(val state: Transaction.State) : Action() {
			override fun toString() = "TransactionChanged($state)"
		}
	}

    /**
     * The companion implements the two-argument function type by delegation, so
     * DatecsLedLightsManager(changer, loop) builds a DatecsLedLightsManagerImpl.
     */
    companion object : (Function1<Boolean, Unit>, EventsLoop) -> DatecsLedLightsManager by({ ledLightsVisibilityChanger, loop ->
        DatecsLedLightsManagerImpl(ledLightsVisibilityChanger, loop)
    })
}
