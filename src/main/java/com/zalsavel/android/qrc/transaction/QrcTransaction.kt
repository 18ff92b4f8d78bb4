package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.qrc.model.QrcPayment

/**
 * A QR code payment transaction.
 *
 */
interface QrcTransaction {

    /**
     * The current state.
     *
     * @see State
     */
    val state: com.zalsavel.android.commons.state.State<State>

    /**
     * Fixed description of the transaction: id, currency and checkout.
     */
    val info: QrcTransactionInfo

    /**
     * Perform an action on the transaction.
     *
     * @see Action
     */
    fun action(action: Action)

    /**
     * The type string is only used for toString, so renaming a subclass does not change logs
     * unless this string changes too.
     */
    sealed class State(private val type: String) {
        /**
         * The initial state before a transaction is started.
         *
         * @see QrcTransactionInfo
         */
        object Initial : State("Initial")

        /**
         * The state while The SDK is starting a transaction.
         *
         * This state will change to [QrCodePayload] when the SDK is started
         * the transaction.
         */
        object Starting : State("Starting")

        /**
         * Will generate a QR code that contains this string. It should be presented to the buyer who will
         * scan it with his phone.
         *
         * The state always changes to [Scanned] state or error state (see [QrcTransactionFailureReason]).
         *
         * @property payload the QR code contents
         */
        class QrCodePayload(val payload: String) : State("QrCodePayload")

        /**
         *  The QR code has been scanned by the buyer. The transaction will now be authorized against the chosen
         * payment type and the state changes to [Authorizing] in an automated manner.
         */
        object Scanned : State("Scanned")

        /**
         *  The SDK is authorizing the transaction with the payment provider.
         * This typically will trigger the payment provider to request a pin from the buyer to make the payment.
         */
        object Authorizing : State("Authorizing")

        /**
         * The QR code payment was successful
         *
         * @property payment The completed payment
         */
        class Completed(val payment: QrcPayment) : State("Completed")

        /**
         * The transaction has failed.
         *
         * @property reason why the transaction failed
         */
        class Failed(val reason: QrcTransactionFailureReason) : State("Failed")

        /**
         * The state in a human readable format
         */
        override fun toString(): String {
            /**
             * Drops payload, payment or reason, so two distinct states of one kind print the same.
             */
            return type
        }
    }

    /**
     * An action that can be performed on an ongoing transaction.
     * e.g. cancel a transaction while awaiting the buyer to scan a QR code (See [QrcTransaction.State.QrCodePayload])
     */
    sealed class Action(private val type: String) {
        /**
         * Cancels the transaction. If successful [State.Failed] will be the final state with reason
         * [QrcTransactionFailureReason.CancelledByMerchant]
         */
        object Cancel: Action("Cancel")

        /**
         * The action in a human readable format
         */
        override fun toString(): String {
            /**
             * Returns the fixed label given to the constructor.
             */
            return type
        }
    }

    /**
     * Empty companion that is the receiver for the create extension.
     */
    companion object
}
