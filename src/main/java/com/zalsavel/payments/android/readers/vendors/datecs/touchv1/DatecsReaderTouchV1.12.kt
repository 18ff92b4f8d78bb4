package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.RemoveCardCommand
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderWithAccessibilitySupport
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import io.reactivex.Completable
import java.util.UUID
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel

class DatecsReaderTouchV1(
    touchTerminalReaders: List<TouchTerminalReader>,
    internal val transport: TerminalTransport,
    private val threadPool: ExecutorService,
    private val coroutineDispatcher: CoroutineDispatcher,
    transportJob: Job,
    private val datecsSoftwareUpdater: DatecsSoftwareUpdater,
    serialNumber: String,
    internal val vendorConfig: DatecsVendorConfig,
    private val deviceModel: DeviceModel,
    private val additionalUpdateInfo: Map<String, String>,
    supportedPaymentMethods: List<PaymentMethod>,
    private val touchTerminalNormalizer: TouchTerminalNormalizer,
) : DatecsReader, ReaderWithAccessibilitySupport {

    /**
     * Second reference to this same instance; every command below is bound to it and not to a
     * separate object.
     */
    private val touchReader = this

    private val deviceInfoCommand: DeviceInfoCommand.GetDeviceInfo =
        DeviceInfoCommand.GetDeviceInfo(this)

    private val beepCommand = BeepCommand.Beep(this)

    private val showUsesMessage = TerminalActivityNotificationCommand.Enable(this)

    private val restartAppCommand: TerminalServiceCommand.RestartApp =
        TerminalServiceCommand.RestartApp(this)

    private val userMessage = UserMessageCommand.ShowMessage(this)

    private val touchGetCardInfo = CardCommand.GetCardInfoV1(this)

    /**
     * Unlike touchGetCardInfo, this request sets both DIP_CARD and SWIPE_CARD flags, so the reader
     * accepts either an inserted chip card or a magnetic swipe.
     */
    private val swipeTouchGetCardInfo =
        CardCommand.GetCardInfoV1(reader = this, flags = CardCommand.DIP_CARD.bitwiseOr(CardCommand.SWIPE_CARD))

    private val approveTransactionCommand = TrxCommand.ContinueTransaction.Approve(this)

    private val declineTransactionCommand = TrxCommand.ContinueTransaction.Decline(this)

    private val uiAckCommand = UiCommand.Ack(this)

    /**
     * Runs as one group in this order: acknowledge the UI, show the remove-card prompt, then
     * return to the initial screen. Reordering would show the initial screen before the card
     * prompt.
     */
    private val displayWelcomerMessageGroup = DisplayCommand.Group(
        commands = listOf(
            uiAckCommand,
            DisplayCommand.Prompt(this, PROMPT_REMOVE_CARD),
            DisplayCommand.Initial(this)
        )
    ).run { ParametrisedCommand.Builder(this) }

    /**
     * Kept as a builder, like the group above, so it can be issued as a ParametrisedCommand.
     */
    private val displayPromptInsertCommand = DisplayCommand.Prompt(this, PROMPT_INSERT_CARD)
        .run { ParametrisedCommand.Builder(this) }

    private val requestSignatureCommand = TrxCommand.ContinueTransaction.RequestSignature(this)

    private val approveOnlineCompletionStatusCommand =
        TrxCommand.ContinueTransaction.SetOnlineCompletionStatus.Approved(this)

    private val rejectOnlineCompletionStatusCommand =
        TrxCommand.ContinueTransaction.SetOnlineCompletionStatus.Rejected(this)

    private val showApprovedMessageCommand: DatecsCommand =
        DisplayCommand.ShowOnlineCompletionStatus.Approved(this)

    private val showDeclinedMessageCommand: DatecsCommand =
        DisplayCommand.ShowOnlineCompletionStatus.Rejected(this)

    /**
     * Starts the reader loop from Init. Every transport response and Action passes through reduce,
     * and resulting events go to sink with the suspending send, so a full channel pauses the loop.
     * Cancelling the returned Job stops it.
     */
    override fun connect(sink: SendChannel<Event>): Job {
        return reactor<State, Action, CroneCommand, Event>(
            zero = Init,
            dispatcher = coroutineDispatcher,
            transport = transport,
            translator = DatecsTransportTranslator(reader = this),
            transform = actionSingleTransformer(),
            reduce = DatecsReaderTouchV1::reduce,
            output = sink::send
        )
    }

    /**
     * fromCallable defers the disconnect until subscription, and an exception thrown by disconnect
     * reaches the subscriber as onError.
     */
    override fun stop(): Completable = Completable.fromCallable { transport.disconnect() }

    /**
     * Inputs to the reducer. Most carry the transaction id so an action can be matched to the
     * transaction it belongs to. toString prints only the name and id, so response bytes,
     * signatures, messages and configs stay out of any text built from these objects.
     */
    sealed class Action {

        /**
         * response holds the raw reader responses, one array per response, to be validated under
         * config.
         */
        class RequestValidation(
            val id: UUID,
            val config: TransactionConfig,
            val response: List<ByteArray>
        ) : Action() {

            override fun toString() = "RequestValidation[$id]"
        }

        class UpdateTransaction(val transaction: TransactionInfo) : Action() {

            override fun toString() = "UpdateTransaction"
        }

        /**
         * The commands run in list order for the authorizer identified by id.
         * TransactionAuthorizerBatchDone with the same id marks the end of the batch.
         */
        class TransactionAuthorizerBatch(
            val id: UUID,
            val commands: List<ParametrisedCommand>,
            val transactionConfig: TransactionConfig
        ) : Action() {

            override fun toString() = "TransactionAuthorizerBatch[$id]"
        }

        class TransactionAuthorizerBatchDone(val id: UUID) : Action() {

            override fun toString() = "TransactionAuthorizerBatchDone[$id]"
        }

        class TransactionAuthorizerRunCommand(
            val id: UUID,
            val command: ParametrisedCommand.Builder
        ) : Action() {

            override fun toString() = "TransactionAuthorizerRunCommand[$id]"
        }

        class TransactionAuthorizerFailed(
            val id: UUID,
            val reason: TransactionFailureReason
        ) : Action() {

            override fun toString() = "TransactionAuthorizerFailed[$id]"
        }

        class SetTransactionValidated(
            val id: UUID,
            val payload: TransactionApprovedPayload
        ) : Action() {

            override fun toString() = "SetTransactionValidated[$id]"
        }

        class SetValidationFailed(
            val id: UUID,
            val reason: TransactionFailureReason
        ) : Action() {

            override fun toString() = "SetValidationFailed[$id]"
        }

        /**
         * Carries the whole TransactionInfo rather than an id, because a restart needs the full
         * transaction again. The label takes its id from transaction.id.
         */
        class TransactionValidationRestart(
            val transaction: TransactionInfo,
            val failureReason: TransactionFailureReason
        ) : Action() {

            override fun toString() = "TransactionValidationRestart[${transaction.id}]"
        }

        class TransactionRequireSignature(
            val id: UUID,
            val message: String,
            val merchantInfo: MerchantInfo,
            val payload: TransactionApprovedPayload
        ) : Action() {

            override fun toString() = "TransactionRequireSignature[$id]"
        }

        class TransactionSignatureCollected(
            val id: UUID,
            val signature: Signature
        ) : Action() {

            override fun toString() = "TransactionSignatureCollected[$id]"
        }

        class TransactionSignatureFailed(
            val id: UUID,
            val reason: TransactionFailureReason
        ) : Action() {

            override fun toString() = "TransactionSignatureFailed[$id]"
        }

        class GetCardStatus(val transactionId: UUID) : Action() {
            override fun toString(): String = "GetCardStatus[$transactionId]"
        }

        class ShowRemoveCardMessage(val command: RemoveCardCommand.ShowRemoveCardMessage) :
            Action() {
            override fun toString(): String = "ShowRemoveCardMessage"
        }

        class RemoveCard(val transactionId: UUID) : Action() {
            override fun toString(): String = "RemoveCard[$transactionId]"
        }

        class ShowApprovedMessage(val transactionId: UUID, val message: String) : Action() {
            override fun toString(): String = "ShowApprovedMessage[$transactionId]"
        }

        class SetApprovedMessageShown(val transactionId: UUID) : Action() {
            override fun toString(): String = "SetApprovedMessageShown[$transactionId]"
        }

        class ShowThankYouMessage(val transactionId: UUID, val message: String) : Action() {
            override fun toString(): String = "ShowThankYouMessage[$transactionId]"
        }

        class ShowPaymentCanceledMessage(val transactionId: UUID, val message: String) : Action() {
            override fun toString(): String = "ShowPaymentCanceledMessage[$transactionId]"
        }

        class CompleteTransaction(val transactionId: UUID) : Action() {
            override fun toString(): String = "CompleteTransaction[$transactionId]"
        }

        class CancelTransaction(val transactionId: UUID, val reason: TransactionFailureReason) :
            Action() {
            override fun toString(): String = "CancelTransaction[$transactionId]"
        }

        class RequestAccessibilityMode(
            val transactionId: UUID,
            val mode: AccessibilityModeType
        ) : Action() {
            override fun toString(): String = "StartSelectingAccessibilityMode[$transactionId]"
        }

        class ConfigureAccessibilityMode(
            val transactionId: UUID,
            val mode: AccessibilityModeType,
            val modeConfig: AccessibilityModeConfig
        ) : Action() {
            override fun toString(): String = "ConfigureAccessibilityMode[$transactionId]"
        }

        class CancelAccessibilityModeConfiguration(val transactionId: UUID) : Action() {
            override fun toString(): String = "CancelAccessibilityModeConfiguration[$transactionId]"
        }

        /**
         * Has no transaction id, so it is not tied to any one transaction.
         */
        object StopTransaction : Action() {
            override fun toString() = "StopTransaction"
        }

        class SetUpdating(val message: String) : Action() {

            override fun toString() = "SetUpdating"
        }

        class UpdateRunCommand(
            val command: ParametrisedCommand.Builder
        ) : Action() {

            override fun toString() = "UpdateRunCommand"
        }

        /**
         * Holds the remaining update commands together with the updater context that goes with
         * them.
         */
        class UpdateSetInProgress(
            val commands: List<ParametrisedCommand>,
            val context: DatecsSoftwareUpdater.UpdateContext
        ) : Action() {

            override fun toString() = "UpdateSetInProgress"
        }

        class UpdateSetFailed(val error: UpdateReaderError) : Action() {

            override fun toString() = "UpdateSetFailed"
        }

        object UpdateSetBatch : Action() {

            override fun toString() = "UpdateSetBatch"
        }

        object UpdateRestart : Action() {

            override fun toString() = "UpdateRestart"
        }

        /**
         * Carries the command to send before the reader reboots. UpdateReconnect and
         * UpdateRebootTimeout are the two ways this step can end.
         */
        class UpdateSetRebooting(val command: ParametrisedCommand.Builder) : Action() {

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
     * AssertionError is an Error, not an Exception, so a catch of Exception does not intercept it.
     * The message names both the action and the state it arrived in.
     */
    class UnexpectedActionForState(
        current: ReaderState,
        action: Action
    ) : AssertionError("Action $action is not supported in state $current")

    /**
     * Same as above, but for a reader response that arrives in a state that does not expect it.
     */
    class UnexpectedResponseForState(
        current: ReaderState,
        response: CroneCommand
    ) : AssertionError("Command $response is not expected in state $current")

    companion object {

        /**
         * Each prompt pairs the byte sent to the reader with the enum name as a readable label.
         */
        private val PROMPT_REMOVE_CARD = Prompt(
            PromptValue.REMOVE_CARD.byte,
            PromptValue.REMOVE_CARD.toString()
        )

        private val PROMPT_INSERT_CARD = Prompt(
            PromptValue.INSERT_CARD.byte,
            PromptValue.INSERT_CARD.toString()
        )
    }
}
