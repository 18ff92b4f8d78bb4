package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import java.util.UUID

/**
 * Every authorizer command carries the transaction's id so that it reaches the right transaction.
 */
sealed class TransactionAuthorizerReaderCommand : ReaderCommand {

    class Failed(val id: UUID, val reason: TransactionFailureReason) : TransactionAuthorizerReaderCommand() {
        override fun toString(): String = "TransactionAuthorizer.Failed($reason)"
    }

    /**
     * Only the number of commands is printed, not their contents or the configuration.
     */
    class Batch(val id: UUID, val commands: List<ParametrisedCommand>, val transactionConfig: TransactionConfig) : TransactionAuthorizerReaderCommand() {
        override fun toString(): String = "TransactionAuthorizer.Batch[${commands.size}]"
    }

    class BatchDone(val id: UUID) : TransactionAuthorizerReaderCommand() {
        override fun toString(): String = "TransactionAuthorizer.BatchDone"
    }

    /**
     * This carries a builder rather than a built ParametrisedCommand.
     */
    class RunCommand(val id: UUID, val command: ParametrisedCommand.Builder) : TransactionAuthorizerReaderCommand() {
        override fun toString(): String = "TransactionAuthorizer.RunCommand"
    }
}

sealed class TransactionValidatorStateReaderCommand : ReaderCommand {

    class Failed(val id: UUID, val reason: TransactionFailureReason) : TransactionValidatorStateReaderCommand() {
        override fun toString(): String = "TransactionValidator.Failed($reason)"
    }

    /**
     * Carries the approval that TransactionValidatorState.Validated exposes.
     */
    class SetValidated(val id: UUID, val payload: TransactionApprovedPayload) : TransactionValidatorStateReaderCommand() {
        override fun toString(): String = "TransactionValidator.SetValidated"
    }

    /**
     * Starts the transaction again (e.g. after a timeout or a strong authentication request).
     */
    class Restart(val transaction: TransactionInfo, val failureReason: TransactionFailureReason) : TransactionValidatorStateReaderCommand() {
        /**
         * This takes the whole TransactionInfo rather than an id, since the transaction is started
         * again from it.
         */
        override fun toString(): String = "TransactionValidator.Restart($failureReason)"
    }
}

sealed class TransactionSignatureCollectorReaderCommand : ReaderCommand {

    /**
     * This field is named transactionId, unlike the id used by the authorizer and validator
     * commands.
     */
    class Failed(val transactionId: UUID, val reason: TransactionFailureReason) : TransactionSignatureCollectorReaderCommand() {
        override fun toString(): String = "TransactionSignatureCollector.Failed($reason)"
    }
}

/**
 * The names pair with the RemoveCardState kinds: card status, message shown, card removed.
 */
sealed class RemoveCardCommand : ReaderCommand {

    class GetCardStatus(val transactionId: UUID) : RemoveCardCommand() {
        override fun toString(): String = "RemoveCard.GetCardStatus"
    }

    /**
     * The message text is left out of toString.
     */
    class ShowRemoveCardMessage(val transactionId: UUID, val message: String) : RemoveCardCommand() {
        override fun toString(): String = "RemoveCard.ShowRemoveCardMessage"
    }

    class SetCardIsRemoved(val transactionId: UUID) : RemoveCardCommand() {
        override fun toString(): String = "RemoveCard.SetCardIsRemoved"
    }
}

sealed class TransactionApprovedMessageCommand : ReaderCommand {

    class ShowApprovedMessage(val transactionId: UUID, val message: String) : TransactionApprovedMessageCommand() {
        override fun toString(): String = "TransactionApprovedMessage.ShowApprovedMessage"
    }

    class SetApprovedMessageShown(val transactionId: UUID) : TransactionApprovedMessageCommand() {
        override fun toString(): String = "TransactionApprovedMessage.SetApprovedMessageShown"
    }
}

sealed class ThankYouMessageCommand : ReaderCommand {

    class ShowThankYouMessage(val transactionId: UUID, val message: String) : ThankYouMessageCommand() {
        override fun toString(): String = "ThankYouMessage.ShowThankYouMessage"
    }
}

sealed class PaymentCanceledMessageCommand : ReaderCommand {

    class ShowPaymentCanceledMessage(val transactionId: UUID, val message: String) : PaymentCanceledMessageCommand() {
        override fun toString(): String = "PaymentCanceledMessage.ShowPaymentCanceledMessage"
    }
}
