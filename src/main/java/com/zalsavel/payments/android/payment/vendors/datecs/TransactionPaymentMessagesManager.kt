package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderStateManager

/**
 * TransactionPaymentMessagesManager registers the Datecs readers and listens to the states sent by the readers.
 * When the reader is reading or waiting for a card, it can ask for a chip card, another card or an on-device CVM.
 * When the reader sends those messages, the TransactionPaymentMessagesManager updates the transaction with the matching
 * card entry status and sends it back to the reader.
 */
interface TransactionPaymentMessagesManager: ReaderStateManager {

    /**
     * Commands sent to the reader
     */
    sealed class Command: ReaderCommand {
        /**
         * To continue the active transaction and apply the next state
         */
        class ContinueTransaction(val transaction: TransactionInfo) : Command() {
            /**
             * Prints only the command name and leaves the transaction's contents out.
             */
            override fun toString(): String = "ContinueTransaction"
        }
    }

    /**
     * Available messages for the reader to send to the SDK
     */
    enum class MessageType {
        /**
         * The implementation maps these to CardEntryStatus: InsertCard to PresentChip,
         * UseAnotherCard to TryAnotherCard, OnDeviceCVMRequired to OnDeviceCVMRequired.
         */
        InsertCard,
        UseAnotherCard,
        OnDeviceCVMRequired
    }

    /**
     * Possible state send by the reader
     */
    interface State : TransactionReaderStates.Preparing {
        /**
         * Represent the message coming from the reader
         */
        interface MessageFromReader : State {
            /**
             * Possible message from reader
             */
            val message: MessageType
        }
    }

    /**
     * Lets callers write TransactionPaymentMessagesManager(eventsLoop) to create a
     * TransactionPaymentMessagesManagerImpl.
     */
    companion object : (EventsLoop) -> TransactionPaymentMessagesManager by ::TransactionPaymentMessagesManagerImpl
}
