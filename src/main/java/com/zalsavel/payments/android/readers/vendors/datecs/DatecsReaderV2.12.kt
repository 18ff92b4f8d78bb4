package com.zalsavel.payments.android.readers.vendors.datecs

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

/**
 * The constructor is private, so instances can only be created from inside this class.
 */
class DatecsReaderV2 private constructor(
    initialState: DatecsMachine.State.Disconnected,
    started: Started
) : DatecsReader {

    /**
     * Every subtype is declared inside this sealed class, so a `when` over Action can be
     * exhaustive without an else branch. These are plain classes, not data classes, so equality is
     * by identity: two actions carrying the same id are never equal.
     */
    sealed class Action {
        class ShowGratuityErrorMessage(val id: UUID, val message: String, val error: GratuityValueError) : Action() {
            /**
             * Each toString prints only the action name and, where present, the transaction id.
             * Messages, options, card responses, signatures and payloads never appear in printed
             * or logged actions, including in the UnexpectedActionForState message.
             */
            override fun toString() = "ShowGratuityErrorMessage[$id]"
        }

        class CancelGratuity(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "CancelGratuity[$id]"
        }

        class FailGratuity(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "FailGratuity[$id]"
        }

        class SetGratuityValue(val transaction: TransactionInfo) : Action() {
            override fun toString() = "SetGratuityValue[${transaction.id}]"
        }

        class SetFinalAmount(val transaction: TransactionInfo) : Action() {
            override fun toString() = "SetFinalAmount[${transaction.id}]"
        }

        class SelectInstallment(val id: UUID, val option: InstallmentOption) : Action() {
            override fun toString() = "SelectInstallment[$id]"
        }

        class WaitForInstallment(val id: UUID, val options: List<InstallmentOption>, val message: String) : Action() {
            override fun toString() = "WaitForInstallment[$id]"
        }

        class FailInstallment(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "FailInstallment[$id]"
        }

        /**
         * Unlike most actions this carries no transaction id, so its toString is just the name.
         */
        class InitTransaction(val command: ParametrisedCommand.Builder, val context: String) : Action() {
            override fun toString() = "InitTransaction"
        }

        class InitTransactionFailed(val reason: TransactionFailureReason) : Action() {
            override fun toString() = "InitTransactionFailed"
        }

        /**
         * The response arrays are held by reference, and ByteArray compares by identity, not by
         * content.
         */
        class RequestAuth(val id: UUID, val config: TransactionConfig, val response: List<ByteArray>) : Action() {
            override fun toString() = "RequestAuth[$id]"
        }

        class RequestValidation(val id: UUID, val config: TransactionConfig, val response: List<ByteArray>) : Action() {
            override fun toString() = "RequestValidation[$id]"
        }

        /**
         * The toString omits the transaction id, unlike SetGratuityValue and SetFinalAmount, which
         * take the same TransactionInfo.
         */
        class UpdateTransaction(val transaction: TransactionInfo) : Action() {
            override fun toString() = "UpdateTransaction"
        }

        class TransactionAuthorizerBatch(val id: UUID, val commands: List<ParametrisedCommand>, val transactionConfig: TransactionConfig) : Action() {
            override fun toString() = "TransactionAuthorizerBatch[$id]"
        }

        class TransactionAuthorizerBatchDone(val id: UUID) : Action() {
            override fun toString() = "TransactionAuthorizerBatchDone[$id]"
        }

        class TransactionAuthorizerRunCommand(val id: UUID, val command: ParametrisedCommand.Builder) : Action() {
            override fun toString() = "TransactionAuthorizerRunCommand[$id]"
        }

        class TransactionAuthorizerFailed(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "TransactionAuthorizerFailed[$id]"
        }

        class SetTransactionValidated(val id: UUID, val payload: TransactionApprovedPayload) : Action() {
            override fun toString() = "SetTransactionValidated[$id]"
        }

        class SetValidationFailed(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "SetValidationFailed[$id]"
        }

        class TransactionValidationRestart(val transaction: TransactionInfo, val failureReason: TransactionFailureReason) : Action() {
            override fun toString() = "TransactionValidationRestart[${transaction.id}]"
        }

        class TransactionRequireSignature(val id: UUID, val message: String, val merchantInfo: MerchantInfo, val payload: TransactionApprovedPayload) : Action() {
            override fun toString() = "TransactionRequireSignature[$id]"
        }

        class TransactionSignatureCollected(val id: UUID, val signature: Signature) : Action() {
            override fun toString() = "TransactionSignatureCollected[$id]"
        }

        class TransactionSignatureFailed(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "TransactionSignatureFailed[$id]"
        }

        class GetCardStatus(val transactionId: UUID) : Action() {
            override fun toString() = "GetCardStatus[$transactionId]"
        }

        class ShowRemoveCardMessage(val command: RemoveCardCommand.ShowRemoveCardMessage) : Action() {
            override fun toString() = "ShowRemoveCardMessage"
        }

        class RemoveCard(val transactionId: UUID) : Action() {
            override fun toString() = "RemoveCard[$transactionId]"
        }

        class ShowApprovedMessage(val transactionId: UUID, val message: String) : Action() {
            override fun toString() = "ShowApprovedMessage[$transactionId]"
        }

        class SetApprovedMessageShown(val transactionId: UUID) : Action() {
            override fun toString() = "SetApprovedMessageShown[$transactionId]"
        }

        class ShowThankYouMessage(val transactionId: UUID, val message: String) : Action() {
            override fun toString() = "ShowThankYouMessage[$transactionId]"
        }

        class ShowPaymentCanceledMessage(val transactionId: UUID, val message: String) : Action() {
            override fun toString() = "ShowPaymentCanceledMessage[$transactionId]"
        }

        class CompleteTransaction(val transactionId: UUID) : Action() {
            override fun toString() = "CompleteTransaction[$transactionId]"
        }

        class CancelTransaction(val transactionId: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "CancelTransaction[$transactionId]"
        }

        /**
         * This is a single shared instance with no fields. Match it with `is` or `==`, and expect
         * it to carry no transaction id.
         */
        object StopTransaction : Action() {
            override fun toString() = "StopTransaction"
        }

        class SetUpdating(val message: String) : Action() {
            override fun toString() = "SetUpdating"
        }

        class UpdateRunCommand(val command: ParametrisedCommand.Builder) : Action() {
            override fun toString() = "UpdateRunCommand"
        }

        class UpdateSetInProgress(val commands: List<ParametrisedCommand>, val context: DatecsSoftwareUpdater.UpdateContext) : Action() {
            override fun toString() = "UpdateSetInProgress"
        }

        class UpdateSetFailed(val error: UpdateReaderError) : Action() {
            override fun toString() = "UpdateSetFailed"
        }

        /**
         * Like the other update objects, this carries no data. Any state the step needs has to
         * come from the machine state, not from the action.
         */
        object UpdateSetBatch : Action() {
            override fun toString() = "UpdateSetBatch"
        }

        object UpdateRestart: Action() {
            override fun toString() = "UpdateRestart"
        }

        class UpdateSetRebooting(val command: ParametrisedCommand.Builder) : Action() {
            override fun toString() = "UpdateSetRebooting"
        }

        object UpdateReconnect: Action() {
            override fun toString() = "UpdateReconnect"
        }

        object UpdateRebootTimeout: Action() {
            override fun toString() = "UpdateRebootTimeout"
        }
    }

    /**
     * This extends AssertionError, an Error rather than an Exception, so `catch (e: Exception)`
     * does not catch it. The message embeds the state's and the command's toString.
     */
    class UnexpectedResponseForState(current: ReaderState, response: CroneCommand) :
        AssertionError("Command $response is not expected in state $current")

    /**
     * This is also an AssertionError, so it escapes `catch (e: Exception)`. Because it uses the
     * action's toString, the message shows only the action name and id.
     */
    class UnexpectedActionForState(current: ReaderState, action: Action) :
        AssertionError("Action $action is not supported in state $current")
}
