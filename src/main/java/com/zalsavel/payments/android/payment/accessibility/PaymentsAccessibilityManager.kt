/*
 * Describes the accessibility manager that tracks payment transactions and drives a delegate.
 * Transactions arrive through inject, and the delegate receives mode changes and speech. The
 * manager moves through State values in response to Action events. Each State except Initial
 * carries the current transaction list, and the speaking and silent states also carry the active
 * mode and config. Step names the payment stages that message tables map to text.
 */
package com.zalsavel.payments.android.payment.accessibility

import android.content.Context
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType

interface PaymentsAccessibilityManager {
    fun inject(transactions: TransactionsManager)
    val delegate: PaymentsAccessibilityDelegate

    /**
     * Every toString prints only list sizes, so logged states show no transaction contents.
     */
    sealed class State {
        object Initial : State() {
            override fun toString() = "Initial"
        }

        class Initializing(
            val transactions: List<Transaction>
        ) : State() {
            override fun toString() = "Initializing(${transactions.size})"
        }

        class NotActive(
            val transactions: List<Transaction>
        ) : State() {
            override fun toString() = "NotActive(${transactions.size})"
        }

        /**
         * Holds the message id and text of the current utterance, alongside the mode and config in
         * force.
         */
        class Speaking(
            val transactions: List<Transaction>,
            val mode: AccessibilityModeType,
            val config: AccessibilityModeConfig,
            val messageId: Long,
            val message: CharSequence
        ) : State() {
            override fun toString() = "Speaking(${transactions.size})"
        }

        /**
         * Keeps the mode and config while nothing is being spoken, so speech can resume without
         * looking them up again.
         */
        class Silence(
            val transactions: List<Transaction>,
            val mode: AccessibilityModeType,
            val config: AccessibilityModeConfig
        ) : State() {
            override fun toString() = "Silence(${transactions.size})"
        }
    }

    /**
     * TransactionsChanged carries both the active and the finished lists; TransactionChanged
     * carries a single transaction state.
     */
    sealed class Action {
        class TransactionsChanged(val active: List<Transaction>, val finished: List<Transaction>) :
            Action() {
            override fun toString(): String = "TransactionsChanged(${active.size}, ${finished.size})"
        }

        class TransactionChanged(val state: Transaction.State) : Action() {
            override fun toString(): String = "TransactionChanged($state)"
        }
    }

    /**
     * Each stage is a key into the speech and high-contrast message tables.
     */
    enum class Step {
        WaitingForCard,
        TryAnotherCard,
        PresentChip,
        ConfirmOnDevice,
        SelectApp,
        CardRead,
        Authorizing,
        WrongPin,
        LastPinAttempt,
        Approved,
        SignatureNoChip,
        SignatureChip,
        RemoveCard,
        Declined,
        Canceled
    }

    companion object {
        /**
         * The events loop passed here is handed to the implementation along with the context and
         * delegate.
         */
        fun create(
            context: Context,
            delegate: PaymentsAccessibilityDelegate,
            eventsLoop: EventsLoop
        ): PaymentsAccessibilityManager =
            PaymentsAccessibilityManagerImpl(context, delegate, eventsLoop)
    }
}
