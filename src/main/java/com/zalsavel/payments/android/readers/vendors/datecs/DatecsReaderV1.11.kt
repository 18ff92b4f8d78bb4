package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.GratuityValueError
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.RemoveCardCommand
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import java.util.UUID

class DatecsReaderV1 : DatecsReader {
    /**
     * Actions that drive the reader's transaction, gratuity, installment, card removal
     * and update flows.
     */
    sealed class Action {
        /**
         * Every toString in this hierarchy reports only the action name and, where it has one, the
         * id. Payloads such as messages, byte responses, signatures and merchant data never appear
         * in the resulting string.
         */
        class DescriptorFetcherFailed(val reason: TransactionFailureReason): Action() {
            override fun toString() = "DescriptorFetcherFailed"
        }

        class RequestGratuity(val transaction: TransactionInfo,
                              val requestType: GratuityRequestType,
                              val maxPercentage: Int,
                              val allowCents: Boolean,
                              val command: ParametrisedCommand.Builder): Action() {
            override fun toString() = "RequestGratuity[${transaction.id}]"
        }

        class ShowGratuityErrorMessage(val id: UUID,
                                       val message: String,
                                       val error: GratuityValueError): Action() {
            override fun toString() = "ShowGratuityErrorMessage[$id]"
        }

        class CancelGratuity(val id: UUID, val reason: TransactionFailureReason): Action() {
            override fun toString() = "CancelGratuity[$id]"
        }

        class FailGratuity(val id: UUID, val reason: TransactionFailureReason): Action() {
            override fun toString() = "FailGratuity[$id]"
        }

        class SetGratuityValue(val transaction: TransactionInfo): Action() {
            override fun toString() = "SetGratuityValue[${transaction.id}]"
        }

        class SetFinalAmount(val transaction: TransactionInfo): Action() {
            override fun toString() = "SetFinalAmount[${transaction.id}]"
        }

        class SelectInstallment(val id: UUID, val option: InstallmentOption): Action() {
            override fun toString() = "SelectInstallment[$id]"
        }

        class WaitForInstallment(val id: UUID,
                                 val options: List<InstallmentOption>,
                                 val message: String): Action() {
            override fun toString() = "WaitForInstallment[$id]"
        }

        class FailInstallment(val id: UUID, val reason: TransactionFailureReason): Action() {
            override fun toString() = "FailInstallment[$id]"
        }

        /**
         * toString leaves out both the command and the context string, so two InitTransaction
         * actions print the same.
         */
        class InitTransaction(val command: ParametrisedCommand.Builder, val context: String): Action() {
            override fun toString() = "InitTransaction"
        }

        class InitTransactionFailed(val reason: TransactionFailureReason): Action() {
            override fun toString() = "InitTransactionFailed"
        }

        /**
         * The raw reader responses are kept as a list of ByteArray; none of these bytes appear in
         * toString.
         */
        class RequestAuth(val id: UUID,
                          val config: TransactionConfig,
                          val response: List<ByteArray>): Action() {
            override fun toString() = "RequestAuth[$id]"
        }

        class RequestValidation(val id: UUID,
                                val config: TransactionConfig,
                                val response: List<ByteArray>): Action() {
            override fun toString() = "RequestValidation[$id]"
        }

        /**
         * Unlike the other transaction actions, toString here omits the transaction id.
         */
        class UpdateTransaction(val transaction: TransactionInfo): Action() {
            override fun toString() = "UpdateTransaction"
        }

        /**
         * These classes are not data classes, so equals is identity: two batches with the same id
         * and commands are not equal.
         */
        class TransactionAuthorizerBatch(val id: UUID,
                                         val commands: List<ParametrisedCommand>,
                                         val transactionConfig: TransactionConfig): Action() {
            override fun toString() = "TransactionAuthorizerBatch[$id]"
        }

        class TransactionAuthorizerBatchDone(val id: UUID): Action() {
            override fun toString() = "TransactionAuthorizerBatchDone[$id]"
        }

        class TransactionAuthorizerRunCommand(val id: UUID, val command: ParametrisedCommand.Builder): Action() {
            override fun toString() = "TransactionAuthorizerRunCommand[$id]"
        }

        class TransactionAuthorizerFailed(val id: UUID, val reason: TransactionFailureReason): Action() {
            override fun toString() = "TransactionAuthorizerFailed[$id]"
        }

        class SetTransactionValidated(val id: UUID, val payload: TransactionApprovedPayload): Action() {
            override fun toString() = "SetTransactionValidated[$id]"
        }

        class SetValidationFailed(val id: UUID, val reason: TransactionFailureReason): Action() {
            override fun toString() = "SetValidationFailed[$id]"
        }

        class TransactionValidationRestart(val transaction: TransactionInfo, val failureReason: TransactionFailureReason): Action() {
            override fun toString() = "TransactionValidationRestart[${transaction.id}]"
        }

        /**
         * Only the id is printed; the message, merchant info and approved payload stay out of the
         * string.
         */
        class TransactionRequireSignature(val id: UUID,
                                          val message: String,
                                          val merchantInfo: MerchantInfo,
                                          val payload: TransactionApprovedPayload): Action() {
            override fun toString() = "TransactionRequireSignature[$id]"
        }

        /**
         * The collected signature is carried but never printed.
         */
        class TransactionSignatureCollected(val id: UUID, val signature: Signature): Action() {
            override fun toString() = "TransactionSignatureCollected[$id]"
        }

        class TransactionSignatureFailed(val id: UUID, val reason: TransactionFailureReason): Action() {
            override fun toString() = "TransactionSignatureFailed[$id]"
        }

        class GetCardStatus(val transactionId: UUID): Action() {
            override fun toString() = "GetCardStatus[$transactionId]"
        }

        class ShowRemoveCardMessage(val command: RemoveCardCommand.ShowRemoveCardMessage): Action() {
            override fun toString() = "ShowRemoveCardMessage"
        }

        class RemoveCard(val transactionId: UUID): Action() {
            override fun toString() = "RemoveCard[$transactionId]"
        }

        class ShowApprovedMessage(val transactionId: UUID, val message: String): Action() {
            override fun toString() = "ShowApprovedMessage[$transactionId]"
        }

        class SetApprovedMessageShown(val transactionId: UUID): Action() {
            override fun toString() = "SetApprovedMessageShown[$transactionId]"
        }

        class ShowThankYouMessage(val transactionId: UUID, val message: String): Action() {
            override fun toString() = "ShowThankYouMessage[$transactionId]"
        }

        class ShowPaymentCanceledMessage(val transactionId: UUID, val message: String): Action() {
            override fun toString() = "ShowPaymentCanceledMessage[$transactionId]"
        }

        class CompleteTransaction(val transactionId: UUID): Action() {
            override fun toString() = "CompleteTransaction[$transactionId]"
        }

        class CancelTransaction(val transactionId: UUID, val reason: TransactionFailureReason): Action() {
            override fun toString() = "CancelTransaction[$transactionId]"
        }

        /**
         * Parameterless actions are singleton objects, so they can be matched with == or by type
         * in a when.
         */
        object StopTransaction: Action() {
            override fun toString() = "StopTransaction"
        }

        class SetUpdating(val message: String): Action() {
            override fun toString() = "SetUpdating"
        }

        class UpdateRunCommand(val command: ParametrisedCommand.Builder): Action() {
            override fun toString() = "UpdateRunCommand"
        }

        /**
         * toString omits both the command list and the update context.
         */
        class UpdateSetInProgress(val commands: List<ParametrisedCommand>, val context: DatecsSoftwareUpdater.UpdateContext): Action() {
            override fun toString() = "UpdateSetInProgress"
        }

        class UpdateSetFailed(val error: UpdateReaderError) : Action() {
            override fun toString() = "UpdateSetFailed"
        }

        /**
         * Shares its singleton form with UpdateRestart, UpdateReconnect and UpdateRebootTimeout.
         */
        object UpdateSetBatch: Action() {
            override fun toString() = "UpdateSetBatch"
        }

        object UpdateRestart: Action() {
            override fun toString() = "UpdateRestart"
        }

        class UpdateSetRebooting(val command: ParametrisedCommand.Builder): Action() {
            override fun toString() = "UpdateSetRebooting"
        }

        object UpdateReconnect : Action() {
            override fun toString() = "UpdateReconnect"
        }

        object UpdateRebootTimeout : Action() {
            override fun toString() = "UpdateRebootTimeout"
        }
    }

    /**
     * Extends AssertionError, so it is an Error rather than an Exception: a catch of Exception
     * will not stop it, and it is meant to surface a broken state and action pairing instead of
     * being recovered from. The message is built from the toString of both the state and the
     * action, so it carries only what those strings expose.
     */
    class UnexpectedActionForState(current: ReaderState, action: Action):
        AssertionError("Action $action is not supported in state $current")

    /**
     * Also an AssertionError, raised when the reader sends a command the current state does not
     * expect; the message relies on CroneCommand's own toString.
     */
    class UnexpectedResponseForState(current: ReaderState, response: CroneCommand):
        AssertionError("Command $response is not expected in state $current")

}
