/*
 * Defines the contract of a component that receives a TransactionsManager through inject and
 * follows transaction changes. Its states are Initial, UiNotLocked and UiLocked, and UiLocked also
 * holds lock UUIDs. Actions report either a changed transaction list or a single state change. The
 * companion builds the implementation.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionsManager

import java.util.UUID

internal interface SystemUiLocker {
    fun inject(transactions: TransactionsManager)

    sealed class State {
        object Initial : State() {
            override fun toString(): String {
                return "Initial"
            }
        }

        class UiNotLocked(val transactions: List<Transaction>) : State() {
            override fun toString(): String {
                return "UiNotLocked(${transactions.size})"
            }
        }

        // toString prints only list sizes, for example UiLocked(2, 1) for two transactions and one
        // lock.
        class UiLocked(val transactions: List<Transaction>, val locks: List<UUID>) : State() {
            override fun toString(): String {
                return "UiLocked(${transactions.size}, ${locks.size})"
            }
        }
    }

    sealed class Action {
        class TransactionsChanged(val active: List<Transaction>, val finished: List<Transaction>) :
            Action() {
            override fun toString(): String {
                return "TransactionsChanged(${active.size}, ${finished.size})"
            }
        }

        class TransactionChanged(val state: Transaction.State) : Action() {
            override fun toString(): String {
                return "TransactionChanged($state)"
            }
        }
    }

    /**
     * Because the companion implements the function type, SystemUiLocker(systemUi, loop) reads
     * like a constructor call and returns a SystemUiLockerImpl.
     */
    companion object : (SystemUi, EventsLoop) -> SystemUiLocker {
        override fun invoke(systemUi: SystemUi, loop: EventsLoop): SystemUiLocker {
            return SystemUiLockerImpl(systemUi, loop)
        }
    }
}
