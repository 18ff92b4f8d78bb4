package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ParametrisedCommand

/**
 * The reader asks the back end to authorize the transaction: first with the reader's response,
 * then by running the back end's commands one by one.
 */
interface TransactionAuthorizerState : TransactionReaderStates.Authorizing {

    /**
     * The reader's response is a list of raw byte arrays.
     */
    interface Required : TransactionAuthorizerState {
        val response: List<ByteArray>
    }

    /**
     * Holds the back end's commands and the raw results gathered for them.
     */
    interface Batch : TransactionAuthorizerState {
        val commands: List<ParametrisedCommand>
        val results: List<ByteArray>
    }

    interface BatchDone : TransactionAuthorizerState
}

/**
 * The back end validates the transaction the reader finished.
 */
interface TransactionValidatorState : TransactionReaderStates.Validating {

    interface Validating : TransactionValidatorState {
        val response: List<ByteArray>
    }

    interface Validated : TransactionValidatorState {
        val payload: TransactionApprovedPayload
    }
}

/**
 * The cardholder signs, and the signature goes to the back end.
 */
interface TransactionSignatureCollectorState : TransactionReaderStates.SignatureRequired {

    interface Collecting : TransactionSignatureCollectorState

    /**
     * Holds the collected signature and whether collection ended detached from the reader.
     */
    interface Collected : TransactionSignatureCollectorState {
        val signature: Signature
        val isDetachedFromReader: Boolean
    }

    interface Canceled : TransactionSignatureCollectorState
}

/**
 * After an approval the reader checks whether the card is still inserted and asks to remove it.
 */
interface RemoveCardState : TransactionReaderStates.RemoveCard {
    /**
     * These are the steps of asking for the card's removal after an approval.
     */
    interface WaitingCardStatus : RemoveCardState
    interface CardStatus : RemoveCardState
    interface RemoveCardMessageShown : RemoveCardState
    interface CardIsRemoved : RemoveCardState
}

interface TransactionApprovedMessageState : TransactionReaderStates.ApprovedMessage {
    interface ShowingApprovedMessage : TransactionApprovedMessageState
    interface ApprovedMessageShown : TransactionApprovedMessageState
}

interface ThankYouMessageState : TransactionReaderStates.Completing {
    interface ThankYouMessageShown : ThankYouMessageState
}

interface PaymentCanceledMessageState : TransactionReaderStates.Failing {
    interface PaymentCanceledMessageShown : PaymentCanceledMessageState
}
