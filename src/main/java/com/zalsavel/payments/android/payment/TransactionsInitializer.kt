package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.UUID

/**
 * Starts the transaction on the reader once the amount and the descriptors are known.
 */
interface TransactionsInitializer : ReaderStateManager {

    /**
     * These are the preparing steps before the card is read.
     */
    interface State : TransactionReaderStates.Preparing {

        interface Initializing : State

        interface Initialized : State

        /**
         * The card has several payment applications and the cardholder must pick one.
         */
        interface SelectExtApp : State {
            val apps: List<CardPaymentApp>
        }

        interface InitializationFailed : State
    }

    sealed class Command : ReaderCommand {
        /**
         * Answers the SelectExtApp state with the cardholder's choice.
         */
        class SelectExtApp(val transactionId: UUID, val appId: Int) : Command() {
            override fun toString(): String = "TransactionsInitializer.SelectExtApp($appId)"
        }
    }
}
