/*
 * Keeps one MutableState of reader states for an integrated card reader and changes it only
 * through action(), which runs the matching reduce overload inside state.update. Commands from the
 * payment layer arrive through command() and are reduced on the caller's thread. Transport
 * notifications arrive through transportObserver, which mutate registers with the events loop on
 * AttachedToTransport and removes on Disconnected or Invalid. Every outgoing frame draws from one
 * shared sequence counter, and batch states pair each reply with its request by sequence number.
 * Follow-up actions that a transition triggers are queued with post, so they are reduced after it.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.GratuityInfo
import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.GratuityValueError
import com.zalsavel.payments.android.payment.InstallmentManager
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.PaymentCanceledMessageCommand
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.RemoveCardCommand
import com.zalsavel.payments.android.payment.RemoveCardState
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.ThankYouMessageCommand
import com.zalsavel.payments.android.payment.TransactionApprovedMessageCommand
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionAuthorizerReaderCommand
import com.zalsavel.payments.android.payment.TransactionAuthorizerState
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReaderCommands
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorReaderCommand
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState
import com.zalsavel.payments.android.payment.TransactionValidatorStateReaderCommand
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.NoAccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderWithAccessibilitySupport
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.create
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.manager.readers
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.*
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ApprovedMessageShown
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.CardIsRemoved
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.CardPresentStatus
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.DisplayApprovedMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.HasFinalAmount
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.OnlinePinEntrance
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.PaymentCanceledMessageShown
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.RemoveCardMessageShown
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ShowingApprovedMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ShowingPaymentCanceledMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ShowingRemoveCardMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ShowingThankYouMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.SignatureCollected
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.SignatureCollecting
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionApproved
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthBatch
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthBatchDone
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthBatchStandby
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthBatchWaiting
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthCanceled
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthRequired
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionCanceling
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionDeclined
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionFailedDetachedFromReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionValidated
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionValidating
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.WaitingCardStatus
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.SequenceNumberImpl
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_APPS_LIST
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_BARCODE_SCANNED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CANCEL_GRATUITY
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CANCEL_TX
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CAPTURE_GRATUITY
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CARD_INSERTED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CARD_REMOVED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CARD_SWIPED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CHARGING_STARTED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CHARGING_STOPPED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CTLS_CARD_READ
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_DEVICE_CVM_REQUIRED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_DEVICE_INFO
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_DISPLAY_TEXT
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_GET_CARD_STATUS
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_INIT_TX
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_ONLINE_AUTH_REQUIRED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_ONLINE_PIN_COMPLETED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_PIN_DIGIT_ENTERED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_PIN_ENTRY_CANCELED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_PIN_ENTRY_SCREEN_SHOWN
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_PIN_ENTRY_STARTED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_SELECT_APP
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_TRANSACTION_COMPLETED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_TRY_OTHER_CARD
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_TRY_OTHER_INTERFACE
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.PinAttemptInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.buildDisplayTextPayload
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCvm
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toDeviceInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toExtAppsList
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toGratuityAmount
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPinAttemptInfo
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel

/**
 * Created on first access, then shared by every reader instance through the logger field.
 */
val Log.Companion.datecsReaderTouchV1: Log by lazy { Log["DatecsReaderTouchV1"] }




/**
 * Applies to the class declared below and turns off the Android lint check for calls that need a
 * newer API level.
 */
@Suppress("NewApi")



/**
 * Reader state machine for the integrated Datecs touch terminal (the pinpad of the device itself).
 * Reader commands and transport events become Actions, reduce() folds each one into a new
 * ReaderState, and mutate() sends what the new state needs to the transport.
 */
internal class DatecsReaderTouchV1(
    private val name: String,
    override val modes: () -> List<AccessibilityModeType>,
    private val accessibilityConfigurator: (AccessibilityModeType) -> List<AccessibilityModeConfig>,
    private val loop: EventsLoop,
    private val transport: ReaderTouchV1Transport,
    initialState: DatecsReader.State = DatecsReader.State.Initial
) : DatecsReader, ReaderWithAccessibilitySupport {
    /**
     * Raised inside reduce when a reader reply has no transition from the current state. As an
     * AssertionError it is an Error, not an Exception, so catch blocks written for Exception do
     * not stop it.
     */
    class UnexpectedResponseForState(current: ReaderState, response: CroneCommand) : AssertionError("Command $response is not expected in state $current")
    private val logger = Log.datecsReaderTouchV1
    /**
     * One counter for every frame this instance builds. nextValue is drawn once per frame, so each
     * request carries its own number. The batch handlers compare that number with
     * response.sequence to pair replies with the commands that caused them.
     */
    private val sequence = SequenceNumberImpl()
    /**
     * mutate is passed as the change callback and receives the previous and the new state. Many of
     * its branches compare the two, so a state rebuilt with the same type does not send its
     * command a second time.
     */
    override val state: MutableState<ReaderState> = MutableState.create(initialState, ::mutate)
    /**
     * Turns transport notifications into actions and ignores any other transport state. Received
     * carries both the request the transport paired with the reply and the reply itself. This is
     * how the batch handlers can compare sequence numbers; a null request never matches.
     */
    private val transportObserver = object : StateObserver<ReaderTouchV1Transport.State> {
        override fun onNext(transportState: ReaderTouchV1Transport.State) {
            logger.d("New transport state: $transportState")
            when (transportState) {
                is ReaderTouchV1Transport.State.Ready -> action(Action.TransportReady)
                is ReaderTouchV1Transport.State.Disconnected -> action(Action.TransportDisconnected)
                is ReaderTouchV1Transport.State.Timeout -> action(Action.CommandTimeout)
                is ReaderTouchV1Transport.State.Received -> action(Action.Response(transportState.command, transportState.response))
                is ReaderTouchV1Transport.State.Invalid -> action(Action.InvalidTransport)
                is ReaderTouchV1Transport.State.NotSent -> action(Action.CommandNotSent)
                else -> {}
            }
        }
    }
    /**
     * Reduces the current state with the action inside state.update and logs the old state, the
     * new state and the action. The Boolean from state.update goes back to command().
     */
    private fun action(action: Action): Boolean {
        return state.update { current ->
            val new = reduce(current, action)
            logger.d("State: $current -> $new. Action: $action")
            new
        }
    }
    /**
     * Numbers the frame only at the moment it is sent. reduce(Request) calls this directly from
     * inside the reducer because those requests keep the state unchanged, so no new state would
     * carry the command to mutate.
     */
    private fun doSend(command: ReaderCommand) {
        transport.command(ReaderTouchV1Transport.Command.Send(command.toCroneCommand(sequence.nextValue())))
    }
    /**
     * False only for the four states from before the link is up or after it starts going down.
     * throwIfConnected relies on this: an unsuitable action throws while connected but is ignored
     * otherwise. For example, a late ConfigurationBatchResult in Disconnecting returns
     * Disconnecting unchanged.
     */
    private fun ReaderState.isConnected(): Boolean {
        return this !is State.Disconnecting &&
            this !is State.Disconnected &&
            this !is State.AttachedToTransport &&
            this !is State.Connecting
    }
    /**
     * Handles the capture-gratuity reply. In WaitingForGratuity it records the amount and an
     * outcome as GratuityProvided, keeping the request type, percentage limit and cents flag. In
     * CancelingGratuity it ends the transaction as declined. Any other state keeps the reply
     * without effect.
     */
    private fun onCaptureGratuity(current: ReaderState, response: CroneCommand): ReaderState {
        return if (current is State.WaitingForGratuity) {
            // The amount is parsed only on success. Any failing status reports zero, so
            // GratuityProvided always holds a number.
            val amount = if (response.status == 0) {
                response.toGratuityAmount()
            } else {
                0L
            }

            // Maps reader status codes to gratuity outcomes. For example, 18 gives Canceled with
            // amount 0, and an unlisted code such as 5 gives GeneralError.
            val status = when (response.status) {
                0 -> GratuityManager.GratuityStatus.Ok
                9 -> GratuityManager.GratuityStatus.Timeout
                18 -> GratuityManager.GratuityStatus.Canceled
                else -> GratuityManager.GratuityStatus.GeneralError
            }

            State.GratuityProvided(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                requestType = current.requestType,
                maxPercentage = current.maxPercentage,
                allowCents = current.allowCents,
                gratuity = amount,
                status = status
            )
        } else if (current is State.CancelingGratuity) {
            // This is reached after the cancel path sent CANCEL_GRATUITY. The reply to the earlier
            // capture request completes the decline with the stored reason. CANCEL_GRATUITY
            // replies have no dispatch branch in reduce and are only logged as unknown.
            State.TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = null,
                reason = current.reason
            )
        } else {
            current
        }
    }
    /**
     * Records in stats how the card was presented, for idle and early-transaction states, and
     * copies every other field. In TransactionInitializing the pending init command and any
     * scheduledFailure carry over. Because the state keeps its type, mutate's same-type guard
     * stops the init command from being sent again. Other states ignore the event.
     */
    private fun onCardPresented(current: ReaderState, state: CardPresenceState): ReaderState {
        return when (current) {
            is State.Ready -> State.Ready(
                info = current.info,
                stats = current.stats.copy(cardPresenceState = state),
                configuration = current.configuration
            )
            is State.WaitingForAmount -> State.WaitingForAmount(
                info = current.info,
                stats = current.stats.copy(cardPresenceState = state),
                configuration = current.configuration
            )
            is State.TransactionInitializing -> State.TransactionInitializing(
                info = current.info,
                stats = current.stats.copy(cardPresenceState = state),
                configuration = current.configuration,
                transaction = current.transaction,
                descriptors = current.descriptors,
                context = current.context,
                command = current.command,
                scheduledFailure = current.scheduledFailure
            )
            is State.TransactionInitialized -> State.TransactionInitialized(
                info = current.info,
                stats = current.stats.copy(cardPresenceState = state),
                configuration = current.configuration,
                transaction = current.transaction,
                descriptors = current.descriptors,
                context = current.context
            )
            is State.TransactionMessageFromReader -> State.TransactionMessageFromReader(
                info = current.info,
                stats = current.stats.copy(cardPresenceState = state),
                configuration = current.configuration,
                transaction = current.transaction,
                message = current.message,
                descriptors = current.descriptors,
                context = current.context
            )
            else -> current
        }
    }
    /**
     * Sets card presence to NotPresented in the listed states, rebuilding each with its other
     * fields unchanged; the body of the response is not read. A rebuilt ShowingRemoveCardMessage
     * keeps its command, and mutate's guard for that state stops a second send. Every state not
     * listed returns unchanged.
     */
    private fun onCardRemoved(current: ReaderState, response: CroneCommand): ReaderState {
        return when (current) {
            is State.CardPresentStatus -> State.CardPresentStatus(
                info = current.info,
                stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload
            )
            is State.Ready -> State.Ready(
                info = current.info,
                stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration = current.configuration
            )
            is State.WaitingForAmount -> State.WaitingForAmount(
                info = current.info,
                stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration = current.configuration
            )
            is State.TransactionInitializing -> State.TransactionInitializing(
                info = current.info,
                stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration = current.configuration,
                transaction = current.transaction,
                descriptors = current.descriptors,
                context = current.context,
                command = current.command,
                scheduledFailure = current.scheduledFailure
            )
            is State.ShowingRemoveCardMessage -> State.ShowingRemoveCardMessage(
                info = current.info,
                stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload,
                command = current.command
            )
            is State.RemoveCardMessageShown -> State.RemoveCardMessageShown(
                info = current.info,
                stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload
            )
            is State.TransactionMessageFromReader -> State.TransactionMessageFromReader(
                info = current.info,
                stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration = current.configuration,
                transaction = current.transaction,
                message = current.message,
                descriptors = current.descriptors,
                context = current.context
            )
            is State.PinEntrance -> State.PinEntrance(
                info = current.info,
                stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration = current.configuration,
                transaction = current.transaction,
                digits = current.digits,
                descriptors = current.descriptors,
                context = current.context
            )
            else -> current
        }
    }
    /**
     * Handles the card-status reply. A usable reply has status 0 and exactly one payload byte;
     * anything else disconnects, whatever the state. For example, payload 01 gives CardInserted,
     * while 00 or 02 gives NotPresented.
     */
    private fun onCardStatus(current: ReaderState, response: CroneCommand): ReaderState {
        return if (response.status == 0 && response.size == 1) {
            val cardState = if (response[0] == 1.toByte()) {
                CardPresenceState.CardInserted
            } else {
                CardPresenceState.NotPresented
            }

            // Three states wait on this query. The approved flow moves to CardPresentStatus. The
            // post-configuration stats fetch ends in Configured. A starting transaction moves to
            // TransactionInitializing, and mutate's branch for that state then sends the stored
            // init command.
            when (current) {
                is State.WaitingCardStatus -> State.CardPresentStatus(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = cardState),
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload
                )
                is State.FetchingCardPresenceStats -> State.Configured(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = cardState),
                    configuration = current.configuration
                )
                is State.TransactionFetchingCardState -> State.TransactionInitializing(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = cardState),
                    configuration = current.configuration,
                    transaction = current.transaction,
                    descriptors = current.descriptors,
                    context = current.context,
                    command = current.command,
                    scheduledFailure = current.scheduledFailure
                )
                else -> if (current is State.Disconnecting) {
                    // A reply that arrives after disconnecting began is dropped. In any other
                    // unlisted state the reply throws as a protocol error.
                    current
                } else {
                    throw UnexpectedResponseForState(current, response)
                }
            }
        } else {
            State.Disconnecting
        }
    }
    /**
     * Charging changes are recorded only while idle in Ready or WaitingForAmount. During
     * configuration or a transaction the event leaves both the state and its stats untouched.
     */
    private fun onChargeStateChanged(current: ReaderState, isCharging: Boolean): ReaderState {
        return when (current) {
            is State.Ready -> State.Ready(
                info = current.info,
                stats = current.stats.copy(isCharging = isCharging),
                configuration = current.configuration
            )
            is State.WaitingForAmount -> State.WaitingForAmount(
                info = current.info,
                stats = current.stats.copy(isCharging = isCharging),
                configuration = current.configuration
            )
            else -> current
        }
    }
    /**
     * Appends the raw reply to the batch results only when its sequence equals that of the command
     * that was sent. Replies with a null request or another sequence, such as card events
     * mid-batch, are dropped. Results keep the order in which replies arrive, which is the order
     * the configurator reads them back.
     */
    private fun onConfigurationResponse(current: State.ConfigurationBatch, command: CroneCommand?, response: CroneCommand): ReaderState {
        return if (command != null && command.sequence == response.sequence) {
            val results = current.results + response.rawData()
            State.ConfigurationBatch(
                info = current.info,
                configurationContext = current.configurationContext,
                commands = current.commands,
                results = results,
                context = current.context
            )
        } else {
            current
        }
    }
    /**
     * Unlike most handlers, a failing status here is ignored rather than disconnecting. On
     * success, TransactionInitialized, or a different reader message already shown, switches to
     * the on-device CVM message. The descriptors and context carry over.
     */
    private fun onDeviceCvmRequired(current: ReaderState, command: CroneCommand): ReaderState {
        return if (command.status != 0) {
            current
        } else {
            when (current) {
                is State.TransactionInitialized -> State.TransactionMessageFromReader(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    message = TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired,
                    descriptors = current.descriptors,
                    context = current.context
                )
                is State.TransactionMessageFromReader -> if (current.message != TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired) {
                    State.TransactionMessageFromReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        message = TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired,
                        descriptors = current.descriptors,
                        context = current.context
                    )
                } else {
                    // When that message is already showing, the same state object is returned and
                    // no new state is built.
                    current
                }
                else -> current
            }
        }
    }
    /**
     * Parses the device-info reply, which serves both the first identification and the later
     * battery refresh. A failing status, or a reply without a serial or software version, makes
     * the reader Invalid, and mutate's branch for Invalid stops observing the transport.
     */
    private fun onDeviceInfo(current: ReaderState, command: CroneCommand): ReaderState {
        if (command.status != 0) {
            return State.Invalid
        }

        val info = command.toDeviceInfo()

        if (info.serial == null || info.software == null) {
            return State.Invalid
        }

        return when (current) {
            is State.Unknown -> {
                // First identification after the transport came up. The capabilities are fixed for
                // an integrated contactless reader with no magstripe and no gratuity support. The
                // barcode flag starts false and is set later by onInitBarcodeScanner when enabling
                // the scanner succeeds.
                val capabilities = ReaderCapabilities(
                    hasMagstripe = false,
                    hasContactless = true,
                    hasGratuitySupport = false,
                    isIntegratedReader = true,
                    hasBarcodeScanner = false
                )

                val readerInfo = CardReaderInfo(
                    model = ReaderModel.DatecsTouchV1,
                    name = name,
                    color = ReaderColor.Unknown,
                    serial = info.serial,
                    capabilities = capabilities,
                    software = info.software
                )
                // NotConfigured waits for the configurator's ConfigurationStart, which begins by
                // enabling the barcode scanner.
                State.NotConfigured(readerInfo)
            }
            is State.FetchingBatteryStats -> {
                // Battery refresh after configuration or after a finished transaction. It stores
                // the battery state and continues to the card-presence query, which mutate sends
                // on entering FetchingCardPresenceStats.
                State.FetchingCardPresenceStats(
                    info = current.info,
                    configuration = current.configuration,
                    stats = current.stats.copy(batteryState = info.batteryState)
                )
            }
            else -> current
        }
    }
    /**
     * Advances the pending display step once the reader acknowledges the display-text frame that
     * mutate sent for it; a failing status disconnects. States with no display follow-up stay as
     * they are. SignatureCollecting is one such state: its prompt is sent by mutate but has no
     * branch here.
     */
    private fun onDisplayText(current: ReaderState, command: CroneCommand): ReaderState = when {
        command.status != 0 -> DatecsReader.State.Disconnecting
        current is DatecsReader.State.ConfigurationStarting -> DatecsReader.State.ConfigurationStarted(
            info = current.info,
            configurationContext = current.configurationContext
        )
        current is DatecsReader.State.ConfigurationFailing -> DatecsReader.State.ConfigurationFailed(
            info = current.info,
            error = current.error
        )
        current is DatecsReader.State.SwitchingToReady -> DatecsReader.State.Ready(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration
        )
        current is DatecsReader.State.SwitchingToWaitingForAmount -> DatecsReader.State.WaitingForAmount(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration
        )
        current is DatecsReader.State.ShowingPaymentCanceledMessage -> DatecsReader.State.PaymentCanceledMessageShown(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            reason = current.reason
        )
        current is DatecsReader.State.DisplayApprovedMessage -> DatecsReader.State.ShowingApprovedMessage(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            payload = current.payload
        )
        current is DatecsReader.State.ShowingThankYouMessage -> DatecsReader.State.ThankYouMessageShown(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            payload = current.payload
        )
        current is DatecsReader.State.SwitchingToUpdating -> DatecsReader.State.UpdateStarted(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration
        )
        // failure is set when the transaction was canceled while the gratuity error text was on
        // screen. The decline is applied only once this acknowledgement arrives. Without a
        // failure, the flow waits in GratuityErrorMessageShown for a new gratuity request.
        current is DatecsReader.State.ShowingGratuityErrorMessage -> {
            if (current.failure != null) {
                DatecsReader.State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = current.failure
                )
            } else {
                DatecsReader.State.GratuityErrorMessageShown(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    requestType = current.requestType,
                    error = current.error
                )
            }
        }
        // With no pending cancel, the flow waits for the installment choice and keeps the offered
        // options. A cancel recorded during the message declines here instead, with no transaction
        // config.
        current is DatecsReader.State.ShowingWaitingForInstallmentMessage -> {
            if (current.failure == null) {
                DatecsReader.State.WaitingForInstallment(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    options = current.options
                )
            } else {
                DatecsReader.State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = current.failure
                )
            }
        }
        // Only a reply with the display-text code reaches this handler. The remove-card frame sent
        // from ShowingRemoveCardMessage therefore counts as shown only when such a reply arrives.
        current is DatecsReader.State.ShowingRemoveCardMessage -> DatecsReader.State.RemoveCardMessageShown(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            payload = current.payload
        )
        else -> current
    }
    /**
     * Collects replies for the transaction-descriptor batch. current is typed by the fetcher-state
     * interface, so reduce routes here any state that implements it. A null request makes
     * command?.sequence null, which never equals the reply's sequence, so unsolicited frames leave
     * the state unchanged.
     */
    private fun onFetchDescriptorsResponse(
        current: DatecsDescriptorsFetcherStates,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState = when {
        command?.sequence != response.sequence -> current
        current is DatecsReader.State.FetchDescriptorsBatch -> DatecsReader.State.FetchDescriptorsBatch(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            commands = current.commands,
            results = (current.results + response.rawData())
        )
        // A cancel during the batch was parked in FetchDescriptorsCanceled. The reply to the
        // outstanding command now turns it into a decline with the stored reason and no
        // transaction config.
        current is DatecsReader.State.FetchDescriptorsCanceled -> DatecsReader.State.TransactionDeclined(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = null,
            reason = current.reason
        )
        else -> current
    }
    /**
     * Same sequence matching as the transaction-descriptor batch, used for the update-descriptor
     * batch during setup. Each matching reply's raw bytes are appended to results, and the context
     * carries over.
     */
    private fun onFetchUpdateDescriptorsResponse(
        current: DatecsReader.State.FetchUpdateDescriptorsBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState = when {
        command?.sequence != response.sequence -> current
        else -> DatecsReader.State.FetchUpdateDescriptorsBatch(
            info = current.info,
            configuration = current.configuration,
            commands = current.commands,
            results = (current.results + response.rawData()),
            context = current.context
        )
    }
    /**
     * Handles the reply to the scanner-enable frame sent on ConfigurationStart. Any valid reply
     * moves to ConfigurationStarting, whose mutate branch shows the configuration message. Only
     * status 0 switches hasBarcodeScanner on, so a reader that refuses still configures without
     * the scanner. An invalid frame disconnects.
     */
    private fun onInitBarcodeScanner(
        current: DatecsReader.State.EnableBarcodeScanner,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState = when {
        command?.sequence != response.sequence -> current
        response.isValid() -> DatecsReader.State.ConfigurationStarting(
            info = when {
                (response.status == 0) -> {
                    // Copies the other four capability flags by position. The fifth constructor
                    // argument is hasBarcodeScanner, in the same order as the named arguments in
                    // onDeviceInfo.
                    current.info.copy(
                        capabilities = ReaderCapabilities(
                            current.info.capabilities.hasMagstripe,
                            current.info.capabilities.hasContactless,
                            current.info.capabilities.hasGratuitySupport,
                            current.info.capabilities.isIntegratedReader,
                            true
                        )
                    )
                }
                else -> current.info
            },
            message = current.message,
            configurationContext = current.configurationContext,
        )
        else -> DatecsReader.State.Disconnecting
    }
    /**
     * Handles the init-transaction reply, which is legal only in TransactionInitializing; any
     * other state throws. A failing status parks the flow in TransactionInitializationFailed until
     * InitTransactionFailed declines it.
     */
    private fun onInitTransaction(current: ReaderState, command: CroneCommand): ReaderState = when {
        current !is DatecsReader.State.TransactionInitializing -> throw UnexpectedResponseForState(current, command)
        command.status != 0 -> DatecsReader.State.TransactionInitializationFailed(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction
        )
        // A cancel that arrived while the card state or the init reply was pending was only stored
        // as scheduledFailure. After a successful init it becomes TransactionCanceling, whose
        // mutate branch sends CANCEL_TX, without a failure message.
        current.scheduledFailure != null -> DatecsReader.State.TransactionCanceling(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            reason = current.scheduledFailure,
            showFailureMessage = false
        )
        else -> DatecsReader.State.TransactionInitialized(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            descriptors = current.descriptors,
            context = current.context
        )
    }
    /**
     * The reader asks for online authorisation. From any of the five listed states it moves to
     * TransactionConfirmedByReader: the CVM parsed from the reply is applied to the transaction,
     * the payment method is read, and the raw reply is kept for the authoriser. RequestAuth then
     * moves on to TransactionAuthRequired. A failing status disconnects; any unlisted state
     * throws.
     */
    private fun onOnlineAuthRequired(current: ReaderState, response: CroneCommand): ReaderState {
        return when {
            (response.status != 0) -> DatecsReader.State.Disconnecting
            current is DatecsReader.State.TransactionInitialized -> DatecsReader.State.TransactionConfirmedByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction.mutate(response.toCvm()),
                descriptors = current.descriptors,
                method = response.toPaymentMethod(),
                response = listOf(response.rawData()),
                context = current.context,
            )
            current is DatecsReader.State.TransactionMessageFromReader -> {
                DatecsReader.State.TransactionConfirmedByReader(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction.mutate(response.toCvm()),
                    descriptors = current.descriptors,
                    method = response.toPaymentMethod(),
                    response = listOf(response.rawData()),
                    context = current.context,
                )
            }

            current is DatecsReader.State.PinEntrance -> DatecsReader.State.TransactionConfirmedByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction.mutate(response.toCvm()),
                descriptors = current.descriptors,
                method = response.toPaymentMethod(),
                response = listOf(response.rawData()),
                context = current.context,
            )

            current is DatecsReader.State.PinEntranceCanceledByReader -> DatecsReader.State.TransactionConfirmedByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction.mutate(response.toCvm()),
                descriptors = current.descriptors,
                method = response.toPaymentMethod(),
                response = listOf(response.rawData()),
                context = current.context,
            )

            current is DatecsReader.State.PaymentAppSelected -> DatecsReader.State.TransactionConfirmedByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction.mutate(response.toCvm()),
                descriptors = current.descriptors,
                method = response.toPaymentMethod(),
                response = listOf(response.rawData()),
                context = current.context,
            )

            current is DatecsReader.State.TransactionCanceling -> {
                current.transaction.mutate(response.toCvm())
                current
            }
            else -> throw UnexpectedResponseForState(current, response)
        }
    }
    /**
     * Any reply while the authoriser batch has no command outstanding is stored as an event, and
     * the state becomes Standby; the request is not inspected. Kotlin picks this overload, or the
     * Waiting or Standby overloads, from the smart-cast type in reduce(Response).
     */
    private fun onOnlineAuthResponse(
        current: DatecsReader.State.TransactionAuthBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        // Results and commands are copied unchanged; only the event list grows. The buffered
        // events are replayed when the batch ends.
        return DatecsReader.State.TransactionAuthBatchStandby(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            commands = current.commands,
            results = current.results,
            events = (current.events + response),
        )
    }
    /**
     * Online PIN entry finished and the authoriser must run again with this reply. Coming from a
     * reader-side PIN cancel sets isTxStopped. A later authoriser failure then declines directly
     * instead of sending CANCEL_TX. Validation states ignore the late reply; any other state
     * throws.
     */
    private fun onOnlinePinCompleted(current: ReaderState, response: CroneCommand): ReaderState =
        when (current) {
            is DatecsReader.State.OnlinePinEntrance -> DatecsReader.State.TransactionAuthRequired(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                response = listOf(response.rawData())
            )

            is DatecsReader.State.OnlinePinEntranceCanceledByReader -> DatecsReader.State.TransactionAuthRequired(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                response = listOf(response.rawData()),
                isTxStopped = true
            )

            is DatecsReader.State.TransactionValidating -> current
            is DatecsReader.State.TransactionValidated -> current

            else -> throw UnexpectedResponseForState(current, response)
        }
    /**
     * Acknowledges the application chosen in SelectingPaymentApp and keeps the descriptors and
     * context. An invalid or failing reply disconnects, and a valid reply in any other state
     * throws.
     */
    private fun onPaymentAppSelected(current: ReaderState, response: CroneCommand): ReaderState {
        return if (response.isValid() && (response.status == 0)) {
            when {
                current is DatecsReader.State.SelectingPaymentApp -> DatecsReader.State.PaymentAppSelected(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    descriptors = current.descriptors,
                    context = current.context,
                )
                else -> throw UnexpectedResponseForState(current, response)
            }
        } else {
            return DatecsReader.State.Disconnecting
        }
    }
    /**
     * Updates the entered-digit count from the single payload byte in the four PIN states. A
     * failing status, or a payload of any other length, disconnects. The count keeps updating in
     * the canceled-by-app states, so the PIN entry restored by the CANCEL_TX acknowledgement
     * carries the current count.
     */
    private fun onPinDigitEntered(current: ReaderState, command: CroneCommand): ReaderState =
        if ((command.status != 0) || (command.size != 1)) DatecsReader.State.Disconnecting
        else when {
            current is DatecsReader.State.PinEntrance -> DatecsReader.State.PinEntrance(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = command.get(0).toInt(),
                descriptors = current.descriptors,
                context = current.context,
            )
            current is DatecsReader.State.OnlinePinEntrance -> DatecsReader.State.OnlinePinEntrance(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = command.get(0).toInt(),
                transactionConfig = current.transactionConfig,
            )
            current is DatecsReader.State.PinEntranceCanceledByApp -> {
                DatecsReader.State.PinEntranceCanceledByApp(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = command.get(0).toInt(),
                    descriptors = current.descriptors,
                    context = current.context,
                )
            }
            current is DatecsReader.State.OnlinePinEntranceCanceledByApp -> {
                DatecsReader.State.OnlinePinEntranceCanceledByApp(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = command.get(0).toInt(),
                    transactionConfig = current.transactionConfig,
                )
            }
            else -> throw UnexpectedResponseForState(current, command)
        }
    /**
     * The reader abandoned PIN entry on its own. The digit count is kept, and the next online-auth
     * or transaction-completed event continues from the canceled-by-reader state. A cancel already
     * started by the app, and every other state, stay as they are. A failing status disconnects.
     */
    private fun onPinEntranceCanceled(current: ReaderState, command: CroneCommand): ReaderState =
        when {
            (command.status != 0) -> DatecsReader.State.Disconnecting
            current is DatecsReader.State.PinEntrance -> DatecsReader.State.PinEntranceCanceledByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = current.digits,
                descriptors = current.descriptors,
                context = current.context,
            )
            current is DatecsReader.State.OnlinePinEntrance -> DatecsReader.State.OnlinePinEntranceCanceledByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = current.digits,
                transactionConfig = current.transactionConfig,
            )
            (current is DatecsReader.State.PinEntranceCanceledByApp) -> current
            else -> current
        }
    /**
     * PIN entry started on the reader. From the three pre-PIN states it begins offline PIN entry
     * at zero digits. After the authoriser batch it begins online PIN entry and keeps the
     * transaction config. A failing status disconnects, and an unlisted state throws.
     */
    private fun onPinEntranceStarted(current: ReaderState, command: CroneCommand): ReaderState =
        if (command.status != 0) DatecsReader.State.Disconnecting
        else when {
            current is DatecsReader.State.TransactionInitialized -> DatecsReader.State.PinEntrance(
                current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = 0,
                descriptors = current.descriptors,
                context = current.context,
            )
            current is DatecsReader.State.TransactionMessageFromReader -> DatecsReader.State.PinEntrance(
                current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = 0,
                descriptors = current.descriptors,
                context = current.context,
            )
            current is DatecsReader.State.PaymentAppSelected -> DatecsReader.State.PinEntrance(
                current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = 0,
                descriptors = current.descriptors,
                context = current.context,
            )
            current is DatecsReader.State.TransactionAuthBatchDone -> DatecsReader.State.OnlinePinEntrance(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = 0,
                transactionConfig = current.transactionConfig,
            )
            // A second start while PinEntrance is active means a new attempt, and toPinAttemptInfo
            // decides whether it follows the first or the last wrong PIN. Any other attempt info
            // restarts entry at zero digits. WrongPinEntered returns to PinEntrance when the
            // PIN-screen-shown event arrives.
            current is DatecsReader.State.PinEntrance -> when (command.toPinAttemptInfo()) {
                PinAttemptInfo.FirstPinFailure -> DatecsReader.State.WrongPinEntered(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    lastAttempt = false,
                    descriptors = current.descriptors,
                    context = current.context,
                )
                PinAttemptInfo.LastPinFailure -> DatecsReader.State.WrongPinEntered(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    lastAttempt = true,
                    descriptors = current.descriptors,
                    context = current.context,
                )
                else -> DatecsReader.State.PinEntrance(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = 0,
                    descriptors = current.descriptors,
                    context = current.context,
                )
            }
            else -> throw UnexpectedResponseForState(current, command)
        }
    /**
     * Raised by throwIfConnected, and by CompleteTransaction for an attached approved transaction,
     * when an action has no transition from the current state.
     */
    class UnexpectedActionForState(
        current: ReaderState,
        action: Action
    ) : AssertionError("Action $action is not supported in state $current")
    /**
     * Returns current unchanged unless the reader is connected, in which case it throws. Most
     * action reducers use this as their fallback, so an action that arrives after a disconnect is
     * dropped instead of failing.
     */
    private fun throwIfConnected(current: ReaderState, action: Action) =
        current.apply {
            if (current.isConnected())
                throw UnexpectedActionForState(current, action)
        }
    /**
     * The reader asks for another card. With status 0, TransactionInitialized or an existing
     * reader message switches the message to InsertCard. A failing status is ignored rather than
     * disconnecting, and every other state stays as it is.
     */
    private fun onTryOtherCard(
        current: ReaderState,
        command: CroneCommand
    ): ReaderState = if (command.status != 0)
        current
    else when (current) {
        is TransactionInitialized -> TransactionMessageFromReader(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            TransactionPaymentMessagesManager.MessageType.InsertCard,
            current.descriptors,
            current.context
        )
        is TransactionMessageFromReader -> TransactionMessageFromReader(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            TransactionPaymentMessagesManager.MessageType.InsertCard,
            current.descriptors,
            current.context
        )
        else -> current
    }
    /**
     * Makes the same transitions as onTryOtherCard, including the InsertCard message, for the
     * reader's try-other-interface event.
     */
    private fun onTryOtherInterface(
        current: ReaderState,
        command: CroneCommand
    ): ReaderState = if (command.status != 0)
        current
    else when (current) {
        is TransactionInitialized -> TransactionMessageFromReader(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            TransactionPaymentMessagesManager.MessageType.InsertCard,
            current.descriptors,
            current.context
        )
        is TransactionMessageFromReader -> TransactionMessageFromReader(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            TransactionPaymentMessagesManager.MessageType.InsertCard,
            current.descriptors,
            current.context
        )
        else -> current
    }
    /**
     * After a wrong PIN the reader shows the PIN screen again. That event resets WrongPinEntered
     * to PinEntrance with zero digits. Other states ignore it, and a failing status disconnects.
     */
    private fun onPinEntryScreenShown(current: ReaderState, command: CroneCommand): ReaderState =
        if (command.status != 0)
            Disconnecting
        else if (current !is WrongPinEntered)
            current
        else PinEntrance(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            0,
            current.descriptors,
            current.context
        )
    // Only a response matching the sequence of the sent command advances the update
    private fun onUpdateBatchResponse(
        current: UpdateBatching,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState = if (command == null || command.sequence != response.sequence)
        /**
         * Unmatched replies, including frames with no request, keep the batch waiting for the
         * reply to its own command.
         */
        current
    else when (val status = current.stats.updateStatus) {
        is DatecsSoftwareUpdater.Status.InProgress ->
            DatecsSoftwareUpdater.Status.InProgress(
                status.results + response.rawData(),
                status.commands,
                status.context
            ).let {
                // The update progress lives in stats.updateStatus, not in the state. Each matching
                // reply is appended to the InProgress results, and the stats are copied with the
                // new status.
                current.stats.copy(updateStatus = it)
            }.let {
                // If StartTransaction arrived during batching, the transaction takes over once
                // this reply lands, and TransactionStarted carries the updated stats. Otherwise
                // the state goes back to UpdateBatch, where the updater can run the next command
                // or reboot. Any status other than InProgress throws, whether or not the reader is
                // connected.
                if (current.transaction != null)
                    TransactionStarted(
                        current.info,
                        it,
                        current.configuration,
                        current.transaction
                    )
                else UpdateBatch(
                    current.info,
                    it,
                    current.configuration
                )
            }
        else -> throw AssertionError("Not expected update state [$status] for current state [$current]")
    }
    /**
     * The reader sent the list of payment applications to choose from. Only TransactionInitialized
     * accepts it; the parsed list is stored in SelectPaymentApp, and SelectExtApp then sends the
     * choice. An invalid or failing reply disconnects.
     */
    private fun onSelectPaymentApp(current: ReaderState, response: CroneCommand): ReaderState =
        if (!response.isValid() || response.status != 0)
            Disconnecting
        else if (current !is TransactionInitialized)
            throw UnexpectedResponseForState(current, response)
        else SelectPaymentApp(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            response.toExtAppsList(),
            current.descriptors,
            current.context
        )
    /**
     * Handles the CANCEL_TX acknowledgement. An app-side PIN cancel returns to PIN entry with the
     * latest digit count. A transaction cancel becomes TransactionCanceled. A stop for
     * accessibility selection opens the mode selection, and if the transaction-completed event got
     * there first, the acknowledgement changes nothing. Any other state throws.
     */
    private fun onTransactionCanceled(current: ReaderState, command: CroneCommand): ReaderState =
        when (current) {
            is PinEntranceCanceledByApp -> PinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.digits,
                current.descriptors,
                current.context
            )
            is OnlinePinEntranceCanceledByApp -> OnlinePinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.digits,
                current.transactionConfig
            )
            is TransactionCanceling -> TransactionCanceled(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.reason,
                current.showFailureMessage
            )
            is TransactionStoppingToSelectAccessibilityMode -> SelectingAccessibilityMode(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.mode,
                current.configs
            )
            is SelectingAccessibilityMode -> current
            else -> throw UnexpectedResponseForState(current, command)
        }
    /**
     * Handles the transaction-completed event, whose effect depends on how far the flow got.
     * Before online authorisation it is treated as the reader ending the transaction: the
     * transaction is marked canceled and TransactionCanceledByReader waits for RequestValidation.
     * After online PIN or the authoriser batch it starts validation directly. TransactionCanceling
     * stores the event until the cancel acknowledgement arrives, and TransactionCanceled completes
     * the decline.
     */
    private fun onTransactionCompleted(current: ReaderState, response: CroneCommand): ReaderState =
        when (current) {
            is TransactionInitialized -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )
            is TransactionMessageFromReader -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )
            is SelectPaymentApp -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )
            is SelectingPaymentApp -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )
            is PaymentAppSelected -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )
            is PinEntrance -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )
            is PinEntranceCanceledByReader -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )
            is OnlinePinEntrance -> TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                listOf(response.rawData()),
                false
            )
            is OnlinePinEntranceCanceledByReader -> TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.transactionConfig,
                listOf(response.rawData()),
                false
            )
            is TransactionAuthBatchDone -> TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                listOf(response.rawData()),
                false
            )
            is TransactionCanceling -> TransactionCanceling(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.reason,
                current.showFailureMessage,
                response
            )
            is TransactionCanceled -> TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                null,
                current.reason,
                current.showFailureMessage
            )
            is TransactionStoppingToSelectAccessibilityMode -> SelectingAccessibilityMode(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.mode,
                current.configs
            )
            is SelectingAccessibilityMode -> current
            is TransactionValidating -> current
            is TransactionValidated -> current
            is TransactionAuthRequired -> {
                // In TransactionAuthRequired only a failing status is expected, and status 0
                // throws. The failing reply is kept as the event of TransactionAuthCanceled.
                // TransactionAuthorizerBatch then turns it into validation, or
                // TransactionAuthorizerFailed declines it.
                if (response.status == 0)
                    throw UnexpectedResponseForState(current, response)
                else
                    TransactionAuthCanceled(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction.markCanceled(),
                        current.transactionConfig,
                        response
                    )
            }
            else -> throw UnexpectedResponseForState(current, response)
        }
    /**
     * Routes a reply. Batch states are checked first and take every reply, even an invalid frame
     * or an unrelated event, so their handlers decide what to keep. Outside a batch an invalid
     * frame disconnects. Otherwise the command code selects the handler.
     */
    private fun reduce(current: ReaderState, event: Action.Response): ReaderState =
        when {
            current is ConfigurationBatch ->
                onConfigurationResponse(
                    current,
                    event.request,
                    event.response
                )
            current is FetchUpdateDescriptorsBatch ->
                onFetchUpdateDescriptorsResponse(
                    current,
                    event.request,
                    event.response
                )
            current is DatecsDescriptorsFetcherStates ->
                onFetchDescriptorsResponse(
                    current,
                    event.request,
                    event.response
                )
            current is TransactionAuthBatch ->
                onOnlineAuthResponse(
                    current,
                    event.request,
                    event.response
                )
            current is TransactionAuthBatchStandby ->
                onOnlineAuthResponse(
                    current,
                    event.request,
                    event.response
                )
            current is TransactionAuthBatchWaiting ->
                onOnlineAuthResponse(
                    current,
                    event.request,
                    event.response
                )
            current is UpdateBatching ->
                onUpdateBatchResponse(
                    current,
                    event.request,
                    event.response
                )
            current is EnableBarcodeScanner ->
                onInitBarcodeScanner(
                    current,
                    event.request,
                    event.response
                )
            // The validity check runs only after every batch state has been ruled out, so an
            // invalid frame received mid-batch never disconnects here.
            !event.response.isValid() -> {
                logger.d("Not valid command received: ${event.response}")
                Disconnecting
            }
            // Dispatch by Crone command code
            else -> when (event.response.command) {
                COMMAND_DEVICE_INFO ->
                    onDeviceInfo(current, event.response)
                COMMAND_GET_CARD_STATUS ->
                    onCardStatus(current, event.response)
                COMMAND_INIT_TX ->
                    onInitTransaction(current, event.response)
                COMMAND_PIN_DIGIT_ENTERED ->
                    onPinDigitEntered(current, event.response)
                COMMAND_SELECT_APP ->
                    onPaymentAppSelected(current, event.response)
                COMMAND_ONLINE_AUTH_REQUIRED ->
                    onOnlineAuthRequired(current, event.response)
                COMMAND_PIN_ENTRY_STARTED ->
                    onPinEntranceStarted(current, event.response)
                COMMAND_PIN_ENTRY_CANCELED ->
                    onPinEntranceCanceled(current, event.response)
                COMMAND_ONLINE_PIN_COMPLETED ->
                    onOnlinePinCompleted(current, event.response)
                COMMAND_APPS_LIST ->
                    onSelectPaymentApp(current, event.response)
                COMMAND_CAPTURE_GRATUITY ->
                    onCaptureGratuity(current, event.response)
                COMMAND_CANCEL_TX ->
                    onTransactionCanceled(current, event.response)
                COMMAND_TRANSACTION_COMPLETED ->
                    onTransactionCompleted(current, event.response)
                COMMAND_DISPLAY_TEXT ->
                    onDisplayText(current, event.response)
                COMMAND_CARD_REMOVED ->
                    onCardRemoved(current, event.response)
                COMMAND_TRY_OTHER_CARD ->
                    onTryOtherCard(current, event.response)
                COMMAND_TRY_OTHER_INTERFACE ->
                    onTryOtherInterface(current, event.response)
                COMMAND_DEVICE_CVM_REQUIRED ->
                    onDeviceCvmRequired(current, event.response)
                COMMAND_CARD_INSERTED ->
                    onCardPresented(current, CardPresenceState.CardInserted)
                COMMAND_CARD_SWIPED ->
                    onCardPresented(current, CardPresenceState.CardSwiped)
                COMMAND_CTLS_CARD_READ ->
                    onCardPresented(current, CardPresenceState.CtlsCardRead)
                COMMAND_CHARGING_STARTED ->
                    onChargeStateChanged(current, true)
                COMMAND_CHARGING_STOPPED ->
                    onChargeStateChanged(current, false)
                // Barcode frames are handled by the barcode scanner class in this package, which
                // observes the same transport. The reader state ignores them.
                COMMAND_BARCODE_SCANNED ->
                    current
                COMMAND_PIN_ENTRY_SCREEN_SHOWN ->
                    onPinEntryScreenShown(current, event.response)
                else -> {
                    // Unknown codes, including the CANCEL_GRATUITY reply, are logged and ignored
                    // rather than disconnecting.
                    logger.d("Unknown command: ${event.response}")
                    current
                }
            }
        }
    /**
     * Queues the action on the events loop, so it is reduced in a later turn rather than nested
     * inside the mutate call that produced it.
     */
    private fun post(action: Action) {
        loop.post { this@DatecsReaderTouchV1.action(action) }
    }
    // Maps each incoming reader command to its matching Action and passes it to action().
    override fun command(command: ReaderCommand): Boolean {
        logger.d("Command: $command")
        // Each branch reduces its action at once on the caller's thread. Unmapped commands fall
        // through to Action.Request. That reducer sends only four command types, each in its
        // matching state; it drops the rest without a log entry.
        return when (command) {
            is ManagerReaderCommand.Connect -> action(Action.Connect)
            is ManagerReaderCommand.Disconnect -> action(Action.Disconnect)
            is ReaderConfigurator.Command.SetNotConfigured -> action(Action.SetNotConfiguredState)
            is ReaderConfigurator.Command.Start -> action(Action.ConfigurationStart(command.message, command.context))
            is ReaderConfigurator.Command.Batch -> action(Action.ConfigurationBatch(command.commands, command.context))
            is ReaderConfigurator.Command.BatchResult -> action(Action.ConfigurationBatchResult(command.results, command.context))
            is ReaderConfigurator.Command.FinishCommunication -> action(
                Action.FinishConfigurationCommand(
                    command.namedCommands,
                    command.softwareUpdate,
                    command.pinByPassSupport,
                ),
            )

            is ReaderConfigurator.Command.SetDone -> action(Action.ConfigurationDone(command.configuration))
            is ReaderConfigurator.Command.SetFailed -> action(Action.ConfigurationFailed(command.error, command.message))
            is DatecsUpdateDescriptorsFetcher.Command.Batch -> action(
                Action.UpdateDescriptorsBatch(
                    command.context,
                    command.commands,
                ),
            )

            is DatecsUpdateDescriptorsFetcher.Command.Done -> action(Action.UpdateDescriptorsDone(command.status))
            is DatecsUpdateDescriptorsFetcher.Command.Failed -> action(
                Action.UpdateDescriptorsFailed(
                    command.error,
                    command.message,
                ),
            )

            is TransactionReaderCommands.Start -> action(Action.StartTransaction(command.transaction))
            is TransactionReaderCommands.Approved -> action(
                Action.TransactionApproved(
                    command.id,
                    command.payload,
                ),
            )

            is DatecsDescriptorsFetcherCommands.SetBatch -> action(Action.DescriptorFetcherBatch(command.commands))
            is DatecsDescriptorsFetcherCommands.SetHasDescriptors -> action(Action.SetHasDescriptors(command.descriptors))
            is DatecsDescriptorsFetcherCommands.Failed -> action(Action.DescriptorFetcherFailed(command.reason))
            is GratuityManager.Command.RequestGratuity -> action(
                Action.RequestGratuity(
                    command.transaction,
                    command.requestType,
                    command.maxPercentage,
                    command.allowCents,
                    command.command,
                ),
            )

            is GratuityManager.Command.RequestInAppGratuity -> action(
                Action.RequestInAppGratuity(
                    command.transaction,
                    command.requestType,
                    command.maxPercentage,
                    command.allowCents,
                ),
            )

            is GratuityManager.Command.SetGratuityValue -> action(Action.SetGratuityValue(command.transaction))
            is GratuityManager.Command.ShowErrorMessage -> action(
                Action.ShowGratuityErrorMessage(
                    command.transactionId,
                    command.message,
                    command.error,
                ),
            )

            is GratuityManager.Command.CancelGratuity -> action(
                Action.CancelGratuity(
                    command.transactionId,
                    command.reason,
                ),
            )

            is GratuityManager.Command.Failed -> action(Action.FailGratuity(command.transactionId, command.reason))
            is InstallmentManager.Command.WaitForInstallment -> action(
                Action.WaitForInstallment(
                    command.id,
                    command.options,
                    command.message,
                ),
            )

            is InstallmentManager.Command.SelectInstallment -> action(
                Action.SelectInstallment(
                    command.id,
                    command.option,
                ),
            )

            is InstallmentManager.Command.SetFinalAmount -> action(Action.SetFinalAmount(command.transaction))
            is InstallmentManager.Command.Failed -> action(Action.FailInstallment(command.transactionId, command.reason))
            is DatecsTransactionsInitializer.Command.RunCommand -> action(
                Action.InitTransaction(
                    command.command,
                    command.context,
                ),
            )

            is DatecsTransactionsInitializer.Command.RequestAuth -> action(
                Action.RequestAuth(
                    command.transactionId,
                    command.config,
                    command.response,
                ),
            )

            is DatecsTransactionsInitializer.Command.RequestValidation -> action(
                Action.RequestValidation(
                    command.transactionId,
                    command.config,
                    command.response,
                ),
            )

            is TransactionsInitializer.Command.SelectExtApp -> action(Action.SelectExtApp(command.transactionId, command))
            is DatecsTransactionsInitializer.Command.Failed -> action(Action.InitTransactionFailed(command.reason))
            is TransactionAuthorizerReaderCommand.Failed -> action(
                Action.TransactionAuthorizerFailed(
                    command.id,
                    command.reason,
                ),
            )

            is TransactionAuthorizerReaderCommand.Batch -> action(
                Action.TransactionAuthorizerBatch(
                    command.id,
                    command.commands,
                    command.transactionConfig,
                ),
            )

            is TransactionAuthorizerReaderCommand.BatchDone -> action(Action.TransactionAuthorizerBatchDone(command.id))
            is TransactionAuthorizerReaderCommand.RunCommand -> action(
                Action.TransactionAuthorizerRunCommand(
                    command.id,
                    command.command,
                ),
            )

            is TransactionValidatorStateReaderCommand.SetValidated -> action(
                Action.SetTransactionValidated(
                    command.id,
                    command.payload,
                ),
            )

            is TransactionValidatorStateReaderCommand.Failed -> action(Action.SetValidationFailed(command.id, command.reason))
            is TransactionValidatorStateReaderCommand.Restart -> action(
                Action.TransactionValidationRestart(
                    command.transaction,
                    command.failureReason,
                ),
            )

            is RemoveCardCommand.GetCardStatus -> action(Action.GetCardStatus(command.transactionId))
            is RemoveCardCommand.ShowRemoveCardMessage -> action(Action.ShowRemoveCardMessage(command))
            is RemoveCardCommand.SetCardIsRemoved -> action(Action.RemoveCard(command.transactionId))
            is TransactionReaderCommands.RequireSignature -> action(
                Action.TransactionRequireSignature(
                    command.id,
                    command.message,
                    command.merchantInfo,
                    command.payload,
                ),
            )

            is TransactionReaderCommands.SignatureCollected -> action(
                Action.TransactionSignatureCollected(
                    command.id,
                    command.signature,
                ),
            )

            is TransactionSignatureCollectorReaderCommand.Failed -> action(
                Action.TransactionSignatureFailed(
                    command.transactionId,
                    command.reason,
                ),
            )

            is TransactionApprovedMessageCommand.ShowApprovedMessage -> action(
                Action.ShowApprovedMessage(
                    command.transactionId,
                    command.message,
                ),
            )

            is TransactionApprovedMessageCommand.SetApprovedMessageShown -> action(
                Action.SetApprovedMessageShown(command.transactionId),
            )

            is PaymentCanceledMessageCommand.ShowPaymentCanceledMessage -> action(
                Action.ShowPaymentCanceledMessage(
                    command.transactionId,
                    command.message,
                ),
            )

            is ThankYouMessageCommand.ShowThankYouMessage -> action(
                Action.ShowThankYouMessage(
                    command.transactionId,
                    command.message,
                ),
            )

            is TransactionReaderCommands.Complete -> action(Action.CompleteTransaction(command.id))
            is TransactionReaderCommands.Cancel -> action(
                Action.CancelTransaction(
                    command.id,
                    command.reason,
                ),
            )

            is TransactionReaderCommands.RequestAccessibilityMode -> action(
                Action.RequestAccessibilityMode(
                    command.id,
                    command.type,
                ),
            )

            is TransactionReaderCommands.ConfigureAccessibilityMode -> action(
                Action.ConfigureAccessibilityMode(
                    command.id,
                    command.type,
                    command.config,
                ),
            )

            is TransactionReaderCommands.CancelAccessibilityModeConfiguration -> action(
                Action.CancelAccessibilityModeConfiguration(
                    command.id,
                ),
            )

            is ManagerReaderCommand.SetReadyState -> action(Action.SetReady(command.message))
            is ManagerReaderCommand.SetWaitingAmount -> action(Action.SetWaitingForAmount(command.message))
            is ManagerReaderCommand.StopTransaction -> action(Action.StopTransaction)
            is ManagerReaderCommand.SetUpdating -> action(Action.SetUpdating(command.message))
            is DatecsSoftwareUpdater.Command.SetFailed -> action(Action.UpdateSetFailed(command.error))
            is DatecsSoftwareUpdater.Command.SetBatch -> action(Action.UpdateSetBatch)
            is DatecsSoftwareUpdater.Command.SetInProgress -> action(
                Action.UpdateSetInProgress(
                    command.commands,
                    command.context,
                ),
            )

            is DatecsSoftwareUpdater.Command.RunCommand -> action(Action.UpdateRunCommand(command.command))
            is DatecsSoftwareUpdater.Command.SetRebooting -> action(Action.UpdateSetRebooting(command.command))
            is DatecsSoftwareUpdater.Command.Restart -> action(Action.UpdateRestart)
            is DatecsSoftwareUpdater.Command.Reconnect -> action(Action.UpdateReconnect)
            is DatecsSoftwareUpdater.Command.RebootTimeout -> action(Action.UpdateRebootTimeout)
            is TransactionPaymentMessagesManager.Command.ContinueTransaction -> action(
                Action.UpdateTransaction(command.transaction),
            )

            else -> !action(Action.Request(command))
        }
    }
    // Reacts to a state change by sending the matching command to the transport or posting actions.
    internal fun mutate(old: ReaderState, state: ReaderState) {
        // Each branch issues what the newly entered state needs, usually one frame numbered at
        // send time. Reducers often return a fresh object of the same state type to update stats,
        // digits or a stored failure. Most branches therefore compare old with new and do nothing
        // when only such a rebuild happened.
        when (state) {
            DatecsReader.State.AttachedToTransport -> {
                when (old) {
                    is DatecsReader.State.AttachedToTransport -> throw AssertionError("The state transition is not allowed")
                    else -> {
                        // Starts observing transport notifications on the events loop. Entering
                        // this state twice in a row throws, so the observer is never registered
                        // twice.
                        transport.state.addObserver(transportObserver, loop)
                    }
                }
            }

            is DatecsReader.State.UpdateReconnecting,
            is DatecsReader.State.Connecting -> {
                when (old) {
                    is DatecsReader.State.AttachedToTransport,
                    is DatecsReader.State.UpdateApplying -> {
                        // Only first attach or a reconnect after a firmware reboot may ask the
                        // transport to connect. Reaching Connecting or UpdateReconnecting from any
                        // other state throws.
                        transport.command(ReaderTouchV1Transport.Command.Connect)
                    }
                    else -> throw AssertionError("The state transition is not allowed")
                }
            }

            is DatecsReader.State.FetchingBatteryStats -> {
                val command = ManagerReaderCommand.GetInfo.toCroneCommand(sequence.nextValue())
                // Requests device info to refresh the battery state, and onDeviceInfo continues to
                // the card-presence query. This branch has no same-type guard, so each entry sends
                // one request.
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.FetchingCardPresenceStats -> {
                val command = CommandBuilder(sequence.nextValue(), COMMAND_GET_CARD_STATUS).build()
                // Card-presence query at the end of setup; onCardStatus turns the reply into
                // Configured.
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.SwitchingToReady -> {
                // Shows the ready message once. A repeated SetReady keeps this state, and the text
                // must not go out twice.
                when (old) {
                    is DatecsReader.State.SwitchingToReady -> {
                        // skip display update
                    }
                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.SwitchingToWaitingForAmount -> {
                // Same guard for the waiting-for-amount text, which goes out once per entry.
                when (old) {
                    is DatecsReader.State.SwitchingToWaitingForAmount -> {
                        // skip display update
                    }
                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.TransactionFetchingCardState -> {
                // CancelTransaction rebuilds this state with a scheduledFailure. The guard stops
                // that rebuild from sending a second card-status query.
                when (old) {
                    is DatecsReader.State.TransactionFetchingCardState -> { /* NO OP */ }
                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), COMMAND_GET_CARD_STATUS).build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.ConfigurationStarting -> {
                // Shows the configuration message. The acknowledgement moves to
                // ConfigurationStarted, after which the configurator sends its batches.
                val command = CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                    .data(buildDisplayTextPayload(state.message))
                    .build()
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.ConfigurationFailing -> {
                // Shows the failure message. The acknowledgement moves to ConfigurationFailed,
                // from which SetNotConfiguredState allows another attempt.
                val command = CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                    .data(buildDisplayTextPayload(state.message))
                    .build()
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.SignatureCollecting -> {
                // Shows the signature prompt. onDisplayText has no branch for this state, so the
                // acknowledgement leaves it waiting for TransactionSignatureCollected.
                val command = CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                    .data(buildDisplayTextPayload(state.message))
                    .build()
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.WaitingForGratuity -> {
                when (old) {
                    is DatecsReader.State.WaitingForGratuity -> { /* NO OP */ }
                    else -> {
                        // The gratuity frame was numbered when RequestGratuity was reduced, and it
                        // is null for in-app gratuity, in which case nothing is sent. An
                        // accessibility change rebuilds WaitingForGratuity, and the guard above
                        // keeps the frame from going out twice.
                        state.command?.let {
                            transport.command(ReaderTouchV1Transport.Command.Send(it, false))
                        }
                    }
                }
            }

            is DatecsReader.State.CancelingGratuity -> {
                when (old) {
                    is DatecsReader.State.CancelingGratuity -> { /* NO OP */ }
                    else -> {
                        // Sends CANCEL_GRATUITY. The state leaves CancelingGratuity on the reply
                        // to the earlier capture request.
                        val command = CommandBuilder(sequence.nextValue(), COMMAND_CANCEL_GRATUITY).build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.ShowingGratuityErrorMessage -> {
                // A cancel while the error text is shown rebuilds this state with a failure. The
                // guard stops the text from being sent again.
                when (old) {
                    is DatecsReader.State.ShowingGratuityErrorMessage -> { /* NO OP */ }
                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.ShowingWaitingForInstallmentMessage -> {
                // Same guard for the installment message, which a cancel also rebuilds with a
                // failure.
                when (old) {
                    is DatecsReader.State.ShowingWaitingForInstallmentMessage -> { /* NO OP */ }
                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.TransactionInitializing -> {
                when(old) {
                    is DatecsReader.State.TransactionInitializing -> {/* NO OP */ }
                    else -> {
                        // Sends the init frame stored in the state. Its sequence number was drawn
                        // when InitTransaction was reduced, before the card-status query drew its
                        // own.
                        transport.command(ReaderTouchV1Transport.Command.Send(state.command))
                    }
                }
            }

            is DatecsReader.State.SelectingPaymentApp -> {
                when(old) {
                    is DatecsReader.State.SelectingPaymentApp -> {/* NO OP */ }
                    else -> {
                        // Sends the application choice built when SelectExtApp was reduced.
                        // onPaymentAppSelected handles its acknowledgement.
                        transport.command(ReaderTouchV1Transport.Command.Send(state.command))
                    }
                }
            }

            is DatecsReader.State.TransactionAuthBatchWaiting -> {
                when (old) {
                    is DatecsReader.State.TransactionAuthBatchWaiting -> { /* NO OP */ }
                    else -> {
                        // Numbers the authoriser's command now. The Waiting overload of
                        // onOnlineAuthResponse compares the reply with this request. Events
                        // buffered while waiting rebuild the state, and the guard stops a resend.
                        transport.command(ReaderTouchV1Transport.Command.Send(state.command.toCroneCommand(sequence.nextValue())))
                    }
                }
            }

            is DatecsReader.State.PinEntranceCanceledByApp,
            is DatecsReader.State.OnlinePinEntranceCanceledByApp -> {
                // The cancel is sent once on entry, not again while either PIN-cancel state is
                // kept or between the two.
                when (old) {
                    is DatecsReader.State.PinEntranceCanceledByApp,
                    is DatecsReader.State.OnlinePinEntranceCanceledByApp -> { /* NO OP */ }
                    else -> {
                        // The CANCEL_TX acknowledgement is handled by onTransactionCanceled, which
                        // returns the flow to offline or online PIN entry.
                        val command = CommandBuilder(sequence.nextValue(), COMMAND_CANCEL_TX).build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.WaitingCardStatus -> {
                // Sends one card query on entry; a rebuilt WaitingCardStatus does not query again.
                when (old) {
                    is DatecsReader.State.WaitingCardStatus -> {
                        // skip extra command
                    }

                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), COMMAND_GET_CARD_STATUS).build()
                        // Asks whether the card is still inserted after the approval message.
                        // onCardStatus answers with CardPresentStatus.
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.ShowingRemoveCardMessage -> {
                when (old) {
                    is DatecsReader.State.ShowingRemoveCardMessage -> {/* NO OP*/ }
                    else -> {
                        // Numbers the remove-card command with a fresh sequence. onCardRemoved may
                        // rebuild this state, and the guard prevents a second send.
                        transport.command(ReaderTouchV1Transport.Command.Send(state.command.toCroneCommand(sequence.nextValue())))
                    }
                }
            }

            is DatecsReader.State.DisplayApprovedMessage -> {
                // Shows the approval text, and the acknowledgement moves to
                // ShowingApprovedMessage. Like the next two display states, this branch has no
                // same-type guard.
                val command = CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                    .data(buildDisplayTextPayload(state.message))
                    .build()
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.ShowingPaymentCanceledMessage -> {
                // Shows the canceled text, and the acknowledgement moves to
                // PaymentCanceledMessageShown.
                val command = CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                    .data(buildDisplayTextPayload(state.message))
                    .build()
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.ShowingThankYouMessage -> {
                // Shows the thank-you text, and the acknowledgement moves to ThankYouMessageShown.
                val command = CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                    .data(buildDisplayTextPayload(state.message))
                    .build()
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.TransactionAuthBatchDone -> {
                // Frames that arrived during the authoriser batch were held as events. They are
                // posted again with a null request and run through the normal dispatch by command
                // code in TransactionAuthBatchDone. For example, a buffered PIN-entry-started
                // event then opens online PIN entry.
                when(old) {
                    is DatecsReader.State.TransactionAuthBatch -> {
                        old.events.map { Action.Response(null, it) }
                    }
                    is DatecsReader.State.TransactionAuthBatchStandby -> {
                        old.events.map { Action.Response(null, it) }
                    }
                    else -> emptyList<Action.Response>()
                }.forEach { post(it) }
            }

            is DatecsReader.State.TransactionCanceling -> {
                when(old) {
                    is DatecsReader.State.TransactionCanceling -> { /* NO OP */ }
                    else -> {
                        // Sends CANCEL_TX once. onTransactionCompleted rebuilds
                        // TransactionCanceling to store the completion event, and the guard
                        // prevents a second cancel for that rebuild.
                        val command = CommandBuilder(sequence.nextValue(), COMMAND_CANCEL_TX).build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.TransactionStoppingToSelectAccessibilityMode -> {
                when(old) {
                    is DatecsReader.State.TransactionStoppingToSelectAccessibilityMode -> { /* NO OP*/ }
                    else -> {
                        // Stops the reader's transaction so that a mode config can be chosen.
                        // Either the CANCEL_TX acknowledgement or the transaction-completed event
                        // then opens SelectingAccessibilityMode.
                        val command = CommandBuilder(sequence.nextValue(), COMMAND_CANCEL_TX).build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.TransactionCanceled -> {
                when(old) {
                    is DatecsReader.State.TransactionCanceling -> {
                        // The decline needs both the CANCEL_TX acknowledgement and the
                        // transaction-completed event. If the event came first it was stored in
                        // TransactionCanceling and is replayed here, turning TransactionCanceled
                        // into TransactionDeclined. Otherwise the return ends mutate, and the
                        // event has the same effect when it arrives.
                        post(Action.Response(null, old.completeEvent ?: return))
                    }
                    else -> {}
                }
            }

            is DatecsReader.State.SwitchingToUpdating -> {
                when (old) {
                    is DatecsReader.State.SwitchingToUpdating -> { /* NO OP */ }
                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build()
                        // Shows the update message; the acknowledgement moves to UpdateStarted.
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.UpdateBatching -> {
                when(old) {
                    is DatecsReader.State.UpdateBatching -> { /* NO OP */ }
                    else -> {
                        // Sends the current update command. A StartTransaction during batching
                        // rebuilds UpdateBatching with the transaction, and the guard keeps the
                        // command from going out again.
                        val command = state.command.toCroneCommand(sequence.nextValue())
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.UpdateRebooting -> {
                when(old) {
                    is DatecsReader.State.UpdateRebooting -> { /* NO OP */ }
                    else -> {
                        val command = state.command.toCroneCommand(sequence.nextValue())
                        // Sends the updater's reboot command, numbered at send time.
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.TransactionCompletedDetachedFromReader -> {
                when(old) {
                    is DatecsReader.State.TransactionCompletedDetachedFromReader -> { /* NO OP */ }
                    else -> {
                        // Posts TransportDisconnected. The reducer has no special case for this
                        // detached state, so it moves to Disconnected and the observer is removed.
                        post(Action.TransportDisconnected)
                    }
                }
            }

            is DatecsReader.State.TransactionFailedDetachedFromReader -> {
                when(old) {
                    is DatecsReader.State.TransactionFailedDetachedFromReader -> { /* NO OP */ }
                    else -> {
                        // Ends a detached transaction that failed validation the same way.
                        post(Action.TransportDisconnected)
                    }
                }
            }

            is ReaderState.Disconnecting -> {
                // Has no same-type guard, so each entry into Disconnecting asks the transport to
                // disconnect. A later TransportDisconnected then yields Disconnected.
                transport.command(ReaderTouchV1Transport.Command.Disconnect)
            }

            is ReaderState.Disconnected,
            is ReaderState.Invalid -> {
                // Stops observing the transport. A later Connect from Disconnected registers the
                // observer again through AttachedToTransport.
                transport.state.removeObserver(transportObserver)
            }

            is DatecsReader.State.EnableBarcodeScanner -> {
                // Enabling the barcode scanner is the first configuration step;
                // onInitBarcodeScanner handles the reply.
                transport.command(ReaderTouchV1Transport.Command.Send(DatecsReaderCommand.EnableBarcodeScanner.toCroneCommand(sequence.nextValue())))
            }

            else -> {}
        }
    }
    // A response whose sequence matches the awaited command completes it; anything else is kept as an event.
    private fun onOnlineAuthResponse(
        current: State.TransactionAuthBatchWaiting,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        // command is the request the transport paired with this reply. On a match the batch is
        // idle again and can take the next RunCommand or BatchDone. Otherwise the rebuilt Waiting
        // state keeps the same command, and mutate's guard does not resend it.
        return if (command != null && command.sequence == response.sequence) {
            with(current) {
                State.TransactionAuthBatch(
                    info = info,
                    stats = stats,
                    configuration = configuration,
                    transaction = transaction,
                    transactionConfig = transactionConfig,
                    commands = commands,
                    events = events,
                    results = results + response.rawData()
                )
            }
        } else {
            with(current) {
                State.TransactionAuthBatchWaiting(
                    info = info,
                    stats = stats,
                    configuration = configuration,
                    transaction = transaction,
                    transactionConfig = transactionConfig,
                    commands = commands,
                    events = events + response,
                    results = results,
                    command = current.command
                )
            }
        }
    }
    private fun onOnlineAuthResponse(
        current: State.TransactionAuthBatchStandby,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        // Standby has no command outstanding, so every reply is kept as an event until BatchDone
        // replays them.
        return with(current) {
            State.TransactionAuthBatchStandby(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                transactionConfig = transactionConfig,
                commands = commands,
                events = events + response,
                results = results
            )
        }
    }
    /**
     * Dispatches each Action subclass to its private overload. Each is-check smart-casts the
     * argument, so the call resolves to the specific overload instead of back to this method.
     * Because the when is an expression over a sealed class, adding an Action without a branch
     * fails to compile.
     */
    internal fun reduce(current: ReaderState, action: Action): ReaderState {
        return when (action) {
            is Action.Response -> reduce(current, action)
            is Action.Request -> reduce(current, action)
            is Action.Connect -> reduce(current, action)
            is Action.TransportReady -> reduce(current, action)
            is Action.CommandTimeout -> reduce(current, action)
            is Action.CommandNotSent -> reduce(current, action)
            is Action.TransportDisconnected -> reduce(current, action)
            is Action.InvalidTransport -> reduce(current, action)
            is Action.Disconnect -> reduce(current, action)
            is Action.ConfigurationStart -> reduce(current, action)
            is Action.ConfigurationBatch -> reduce(current, action)
            is Action.ConfigurationBatchResult -> reduce(current, action)
            is Action.FinishConfigurationCommand -> reduce(current, action)
            is Action.ConfigurationFailed -> reduce(current, action)
            is Action.ConfigurationDone -> reduce(current, action)
            is Action.SetNotConfiguredState -> reduce(current, action)
            is Action.UpdateDescriptorsBatch -> reduce(current, action)
            is Action.UpdateDescriptorsDone -> reduce(current, action)
            is Action.UpdateDescriptorsFailed -> reduce(current, action)
            is Action.StartTransaction -> reduce(current, action)
            is Action.TransactionApproved -> reduce(current, action)
            is Action.DescriptorFetcherBatch -> reduce(current, action)
            is Action.DescriptorFetcherFailed -> reduce(current, action)
            is Action.SetHasDescriptors -> reduce(current, action)
            is Action.RequestGratuity -> reduce(current, action)
            is Action.RequestInAppGratuity -> reduce(current, action)
            is Action.CancelGratuity -> reduce(current, action)
            is Action.FailGratuity -> reduce(current, action)
            is Action.SetGratuityValue -> reduce(current, action)
            is Action.ShowGratuityErrorMessage -> reduce(current, action)
            is Action.FailInstallment -> reduce(current, action)
            is Action.WaitForInstallment -> reduce(current, action)
            is Action.SelectInstallment -> reduce(current, action)
            is Action.SetFinalAmount -> reduce(current, action)
            is Action.InitTransaction -> reduce(current, action)
            is Action.SelectExtApp -> reduce(current, action)
            is Action.RequestAuth -> reduce(current, action)
            is Action.RequestValidation -> reduce(current, action)
            is Action.InitTransactionFailed -> reduce(current, action)
            is Action.TransactionAuthorizerFailed -> reduce(current, action)
            is Action.TransactionAuthorizerBatch -> reduce(current, action)
            is Action.TransactionAuthorizerBatchDone -> reduce(current, action)
            is Action.TransactionAuthorizerRunCommand -> reduce(current, action)
            is Action.GetCardStatus -> reduce(current, action)
            is Action.ShowRemoveCardMessage -> reduce(current, action)
            is Action.SetTransactionValidated -> reduce(current, action)
            is Action.TransactionValidationRestart -> reduce(current, action)
            is Action.SetValidationFailed -> reduce(current, action)
            is Action.TransactionRequireSignature -> reduce(current, action)
            is Action.TransactionSignatureCollected -> reduce(current, action)
            is Action.TransactionSignatureFailed -> reduce(current, action)
            is Action.RemoveCard -> reduce(current, action)
            is Action.ShowApprovedMessage -> reduce(current, action)
            is Action.SetApprovedMessageShown -> reduce(current, action)
            is Action.ShowPaymentCanceledMessage -> reduce(current, action)
            is Action.ShowThankYouMessage -> reduce(current, action)
            is Action.CompleteTransaction -> reduce(current, action)
            is Action.CancelTransaction -> reduce(current, action)
            is Action.RequestAccessibilityMode -> reduce(current, action)
            is Action.ConfigureAccessibilityMode -> reduce(current, action)
            is Action.CancelAccessibilityModeConfiguration -> reduce(current, action)
            is Action.SetReady -> reduce(current, action)
            is Action.SetWaitingForAmount -> reduce(current, action)
            is Action.StopTransaction -> reduce(current, action)
            is Action.SetUpdating -> reduce(current, action)
            is Action.UpdateSetInProgress -> reduce(current, action)
            is Action.UpdateRunCommand -> reduce(current, action)
            is Action.UpdateSetFailed -> reduce(current, action)
            is Action.UpdateSetBatch -> reduce(current, action)
            is Action.UpdateSetRebooting -> reduce(current, action)
            is Action.UpdateRestart -> reduce(current, action)
            is Action.UpdateReconnect -> reduce(current, action)
            is Action.UpdateRebootTimeout -> reduce(current, action)
            is Action.UpdateTransaction -> reduce(current, action)
        }
    }
    private fun reduce(current: ReaderState, connect: Action.Connect): ReaderState {
        return when {
            // Connect is honoured only from the initial or disconnected state; entering
            // AttachedToTransport makes mutate register the transport observer.
            current is ReaderState.Initial || current is ReaderState.Disconnected -> {
                State.AttachedToTransport
            }
            else -> current
        }
    }
    private fun reduce(current: ReaderState, ready: Action.TransportReady): ReaderState {
        return when {
            // The transport is up. Unknown then accepts the GetInfo request whose reply identifies
            // the reader.
            current is ReaderState.Connecting || current is State.UpdateReconnecting -> {
                State.Unknown
            }
            else -> current
        }
    }
    private fun reduce(current: ReaderState, disconnected: Action.TransportDisconnected): ReaderState {
        return when {
            // During a firmware reboot the loss is expected and leads to UpdateApplying, and
            // UpdateReconnect then reconnects.
            current is UpdateReaderStates.Rebooting -> {
                with(current) {
                    State.UpdateApplying(
                        info = info,
                        stats = stats,
                        configuration = configuration
                    )
                }
            }
            // A disconnected notice while only attached starts the connection: mutate's branch for
            // Connecting sends the transport's Connect command.
            current is State.AttachedToTransport -> {
                State.Connecting
            }
            // Validation does not need the reader, so the flow continues and only records that the
            // reader is gone. SetValidationFailed, TransactionApproved and CompleteTransaction
            // later read the flag to fail or complete without reader messages.
            current is State.TransactionValidating -> {
                with(current) {
                    State.TransactionValidating(
                        info = info,
                        stats = stats,
                        configuration = configuration,
                        transaction = transaction,
                        transactionConfig = transactionConfig,
                        response = response,
                        isDetachedFromReader = true
                    )
                }
            }
            current is State.TransactionValidated -> {
                with(current) {
                    State.TransactionValidated(
                        info = info,
                        stats = stats,
                        configuration = configuration,
                        transaction = transaction,
                        transactionConfig = transactionConfig,
                        payload = payload,
                        isDetachedFromReader = true
                    )
                }
            }
            current is State.SignatureCollected -> {
                with(current) {
                    State.SignatureCollected(
                        info = info,
                        stats = stats,
                        configuration = configuration,
                        transaction = transaction,
                        transactionConfig = transactionConfig,
                        merchantInfo = merchantInfo,
                        signature = signature,
                        payload = payload,
                        isDetachedFromReader = true
                    )
                }
            }
            current is State.TransactionApproved -> {
                with(current) {
                    // An approved transaction skips its remaining reader steps and completes
                    // detached. mutate then posts TransportDisconnected again, which reaches
                    // Disconnected.
                    State.TransactionCompletedDetachedFromReader(
                        info = info,
                        stats = stats,
                        configuration = configuration,
                        transaction = transaction,
                        transactionConfig = transactionConfig,
                        payload = payload
                    )
                }
            }
            else -> {
                // Every other state, including a transaction that still needs the reader, ends as
                // Disconnected.
                State.Disconnected
            }
        }
    }
    private fun reduce(current: ReaderState, disconnect: Action.Disconnect): ReaderState {
        // Any state other than the two disconnect states starts disconnecting, even in the middle
        // of a transaction.
        return if (current !is ReaderState.Disconnected && current !is ReaderState.Disconnecting) {
            State.Disconnecting
        } else current
    }
    private fun reduce(current: ReaderState, request: Action.Request): ReaderState {
        // Sends pass-through requests only in the state that expects them, and always keeps the
        // state. GetInfo goes out only in Unknown, and each batch command only in its own batch
        // state. Commands of any other type are neither sent nor logged.
        when (val command = request.command) {
            is ManagerReaderCommand.GetInfo -> {
                if (current !is ReaderState.Unknown) {
                    logger.d("Command: $command was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
            is ReaderConfigurator.Command.BatchCommand -> {
                if (current !is State.ConfigurationBatch) {
                    logger.d("Command: $command was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
            is DatecsUpdateDescriptorsFetcher.Command.RunCommand -> {
                if (current !is State.FetchUpdateDescriptorsBatch) {
                    logger.d("Command: $command was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
            is DatecsDescriptorsFetcherCommands.RunCommand -> {
                if (current !is State.FetchDescriptorsBatch) {
                    logger.d("Command: $command was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
        }
        return current
    }
    private fun reduce(current: ReaderState, timeout: Action.CommandTimeout): ReaderState {
        return when {
            // A command that got no answer disconnects the reader, except while rebooting, when
            // silence is expected.
            current !is ReaderState.Disconnected && current !is UpdateReaderStates.Rebooting -> {
                State.Disconnecting
            }
            else -> current
        }
    }
    private fun reduce(current: ReaderState, sent: Action.CommandNotSent): ReaderState {
        return when {
            // Applies the timeout rule to a frame the transport could not send.
            current !is ReaderState.Disconnected && current !is UpdateReaderStates.Rebooting -> {
                State.Disconnecting
            }
            else -> current
        }
    }
    private fun reduce(current: ReaderState, start: Action.ConfigurationStart): ReaderState {
        // Configuration starts only from NotConfigured. The first step enables the barcode scanner
        // and keeps the message for the later display step.
        return if (current is State.NotConfigured) {
            State.EnableBarcodeScanner(
                info = current.info,
                message = start.message,
                configurationContext = start.context
            )
        } else current
    }
    private fun reduce(current: ReaderState, batch: Action.ConfigurationBatch): ReaderState {
        // Each batch starts with empty results, whether it is the first after ConfigurationStarted
        // or a follow-up after a ConfigurationResult, so results never span batches.
        return when (current) {
            is State.ConfigurationStarted -> {
                State.ConfigurationBatch(
                    info = current.info,
                    configurationContext = current.configurationContext,
                    commands = batch.commands,
                    results = emptyList(),
                    context = batch.context
                )
            }
            is State.ConfigurationResult -> {
                State.ConfigurationBatch(
                    info = current.info,
                    configurationContext = current.configurationContext,
                    commands = batch.commands,
                    results = emptyList(),
                    context = batch.context
                )
            }
            else -> current
        }
    }
    private fun reduce(current: ReaderState, result: Action.ConfigurationBatchResult): ReaderState {
        // The results passed with the action replace the raw replies collected during the batch.
        // Outside a batch the action throws only while connected.
        return if (current is State.ConfigurationBatch) {
            State.ConfigurationResult(
                info = current.info,
                configurationContext = current.configurationContext,
                results = result.result,
                context = result.context
            )
        } else throwIfConnected(current, result)
    }
    private fun reduce(current: ReaderState, command: Action.FinishConfigurationCommand): ReaderState {
        // Stores the named commands, software update and PIN-bypass data from the configurator.
        // Other states ignore it.
        return if (current is State.ConfigurationResult) {
            State.ConfigurationCommunicationFinished(
                info = current.info,
                namedCommands = command.namedCommands,
                softwareUpdate = command.softwareUpdate,
                pinByPassSupport = command.pinByPassSupport
            )
        } else current
    }
    private fun reduce(current: ReaderState, failed: Action.ConfigurationFailed): ReaderState {
        // A failure from any configuration step first shows its message: ConfigurationFailing,
        // then ConfigurationFailed on acknowledgement. SetNotConfiguredState then returns to
        // NotConfigured for another attempt.
        return when (current) {
            is State.ConfigurationStarted -> {
                State.ConfigurationFailing(
                    info = current.info,
                    error = failed.error,
                    message = failed.message
                )
            }
            is State.ConfigurationBatch -> {
                State.ConfigurationFailing(
                    info = current.info,
                    error = failed.error,
                    message = failed.message
                )
            }
            is State.ConfigurationCommunicationFinished -> {
                State.ConfigurationFailing(
                    info = current.info,
                    error = failed.error,
                    message = failed.message
                )
            }
            is State.ConfigurationResult -> {
                State.ConfigurationFailing(
                    info = current.info,
                    error = failed.error,
                    message = failed.message
                )
            }
            else -> {
                current
            }
        }
    }
    private fun reduce(current: ReaderState, done: Action.ConfigurationDone): ReaderState {
        // Done is accepted after the full exchange or directly from ConfigurationStarted. Both
        // continue with fetching update descriptors under the new configuration.
        return when (current) {
            is State.ConfigurationCommunicationFinished -> {
                State.FetchUpdateDescriptors(
                    info = current.info,
                    configuration = done.configuration
                )
            }
            is State.ConfigurationStarted -> {
                State.FetchUpdateDescriptors(
                    info = current.info,
                    configuration = done.configuration
                )
            }
            else -> current
        }
    }
    /**
     * A failed configuration returns to NotConfigured so that ConfigurationStart is accepted
     * again.
     */
    private fun reduce(current: ReaderState, action: Action.SetNotConfiguredState): ReaderState = when (current) {
        is State.ConfigurationFailed -> State.NotConfigured(current.info)
        else -> throwIfConnected(current, action)
    }
    //region unexpected reader state

    private fun reduce(current: ReaderState, action: Action.InvalidTransport): ReaderState = State.Invalid
    //endregion

    //region reader configuration and descriptors fetcher
    private fun reduce(current: ReaderState, action: Action.UpdateDescriptorsBatch): ReaderState = when (current) {
        is State.FetchUpdateDescriptors -> State.FetchUpdateDescriptorsBatch(current.info, current.configuration, action.commands, emptyList(), action.context)
        else -> throwIfConnected(current, action)
    }
    /**
     * With or without an update-descriptor batch, the update status goes into fresh stats and the
     * battery query starts. This leads on to the card query and then Configured.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateDescriptorsDone): ReaderState = when (current) {
        is State.FetchUpdateDescriptors -> State.FetchingBatteryStats(current.info, current.configuration, CardReaderStats.create(updateStatus = action.status))
        is State.FetchUpdateDescriptorsBatch -> State.FetchingBatteryStats(current.info, current.configuration, CardReaderStats.create(updateStatus = action.status))
        else -> throwIfConnected(current, action)
    }
    private fun reduce(current: ReaderState, action: Action.UpdateDescriptorsFailed): ReaderState = when {
        // Update-descriptor failures reuse the configuration-failure display path.
        current is State.FetchUpdateDescriptors -> State.ConfigurationFailing(current.info, action.error, action.message)
        current is State.FetchUpdateDescriptorsBatch -> State.ConfigurationFailing(current.info, action.error, action.message)
        else -> throwIfConnected(current, action)
    }
    //endregion

    //region transaction start & descriptor fetcher
    private fun reduce(current: ReaderState, action: Action.StartTransaction): ReaderState = when (current) {
        is State.Ready -> State.TransactionStarted(current.info, current.stats, current.configuration, action.transaction)
        is State.WaitingForAmount -> State.TransactionStarted(current.info, current.stats, current.configuration, action.transaction)
        is State.UpdateStarted -> State.TransactionStarted(current.info, current.stats, current.configuration, action.transaction)
        is State.UpdateFailed -> State.TransactionStarted(current.info, current.stats, current.configuration, action.transaction)
        is State.UpdateBatch -> State.TransactionStarted(current.info, current.stats, current.configuration, action.transaction)
        is State.UpdateBatching -> State.UpdateBatching(current.info, current.stats, current.configuration, current.command, action.transaction)
        else -> throwIfConnected(current, action)
    }
    /**
     * Starts fetching transaction descriptors once the final amount is known. Each descriptor
     * command then goes out through Action.Request while the batch state holds.
     */
    private fun reduce(current: ReaderState, action: Action.DescriptorFetcherBatch): ReaderState = when (current) {
        is State.HasFinalAmount -> State.FetchDescriptorsBatch(current.info, current.stats, current.configuration, current.transaction, action.commands, emptyList())
        else -> throwIfConnected(current, action)
    }
    private fun reduce(current: ReaderState, action: Action.DescriptorFetcherFailed): ReaderState = when (current) {
        is State.HasFinalAmount -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, action.reason)
        else -> throwIfConnected(current, action)
    }
    /**
     * A cancel that arrived during the batch takes precedence over the descriptors. Otherwise the
     * descriptors are stored for InitTransaction.
     */
    private fun reduce(current: ReaderState, action: Action.SetHasDescriptors): ReaderState = when (current) {
        is State.FetchDescriptorsCanceled -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, current.reason)
        is State.FetchDescriptorsBatch -> State.HasDescriptors(current.info, current.stats, current.configuration, current.transaction, action.descriptors)
        else -> throwIfConnected(current, action)
    }
    //endregion

    //region gratuity

    private fun reduce(current: ReaderState, action: Action.RequestGratuity): ReaderState {
        // Actions for another transaction id are ignored without error. The gratuity frame, if
        // any, is numbered now and sent by mutate on entering WaitingForGratuity. A retry after an
        // error message takes the same path.
        return if (current is TransactionReaderStates && current.transaction.id == action.transaction.id) {
            when (current) {
                is State.TransactionStarted -> State.WaitingForGratuity(current.info, current.stats, current.configuration, action.transaction, action.requestType, action.maxPercentage, action.allowCents, action.command?.toCroneCommand(sequence.nextValue()))
                is State.GratuityErrorMessageShown -> State.WaitingForGratuity(current.info, current.stats, current.configuration, action.transaction, action.requestType, action.maxPercentage, action.allowCents, action.command?.toCroneCommand(sequence.nextValue()))

                // the transaction has already ended, the request is ignored
                is State.TransactionDeclined,
                is TransactionReaderStates.Failing,
                is TransactionReaderStates.Completed -> current

                else -> throwIfConnected(current, action)
            }
        } else current
    }
    private fun reduce(current: ReaderState, action: Action.RequestInAppGratuity): ReaderState {
        return if (current is TransactionReaderStates && current.transaction.id == action.transaction.id) {
            // In-app gratuity keeps the command null, so mutate sends nothing to the reader.
            when (current) {
                is State.TransactionStarted -> State.WaitingForGratuity(
                    current.info, current.stats,
                    current.configuration, action.transaction, action.requestType,
                    action.maxPercentage, action.allowCents, command = null
                )
                is State.GratuityErrorMessageShown -> State.WaitingForGratuity(
                    current.info, current.stats,
                    current.configuration, action.transaction, action.requestType,
                    action.maxPercentage, action.allowCents, command = null
                )
                is State.TransactionDeclined,
                is TransactionReaderStates.Failing,
                is TransactionReaderStates.Completed -> current
                else -> throwIfConnected(current, action)
            }
        } else current
    }
    private fun reduce(current: ReaderState, action: Action.CancelGratuity): ReaderState {
        // Canceling requires CancelGratuityRequested for the same id; otherwise it throws while
        // connected. An in-app gratuity has nothing running on the reader and declines at once.
        // Any other gratuity goes to CancelingGratuity, which sends CANCEL_GRATUITY and waits.
        return if (current is State.CancelGratuityRequested && current.transaction.id == action.id) {
            val gratuity = current.transaction.gratuity
            if (gratuity is GratuityInfo.Requested && gratuity.inApp) {
                State.TransactionDeclined(
                    current.info, current.stats, current.configuration,
                    current.transaction,
                    null, action.reason
                )
            } else {
                State.CancelingGratuity(
                    current.info, current.stats, current.configuration, current.transaction,
                    current.requestType, current.maxPercentage, current.allowCents,
                    action.reason
                )
            }
        } else throwIfConnected(current, action)
    }
    private fun reduce(current: ReaderState, action: Action.FailGratuity): ReaderState {
        // Gratuity failure declines from TransactionStarted or GratuityProvided when the ids
        // match; any other case throws while connected.
        if (current is State.TransactionStarted && current.transaction.id == action.id) {
            return State.TransactionDeclined(
                current.info, current.stats, current.configuration,
                current.transaction, null, action.reason
            )
        }
        if (current is State.GratuityProvided && current.transaction.id == action.id) {
            return State.TransactionDeclined(
                current.info, current.stats, current.configuration,
                current.transaction, null, action.reason
            )
        }
        return throwIfConnected(current, action)
    }
    private fun reduce(current: ReaderState, action: Action.SetGratuityValue): ReaderState {
        // The gratuity value can be set without asking (TransactionStarted), after the reader
        // reply (GratuityProvided), or while waiting. In each case the action's transaction
        // replaces the stored one.
        if (current is State.TransactionStarted && current.transaction.id == action.transaction.id) {
            return State.HasGratuityValue(
                current.info, current.stats,
                current.configuration, action.transaction
            )
        }
        if (current is State.GratuityProvided && current.transaction.id == action.transaction.id) {
            return State.HasGratuityValue(
                current.info, current.stats,
                current.configuration, action.transaction
            )
        }
        if (current is State.WaitingForGratuity && current.transaction.id == action.transaction.id) {
            return State.HasGratuityValue(
                current.info, current.stats,
                current.configuration, action.transaction
            )
        }
        return throwIfConnected(current, action)
    }
    private fun reduce(current: ReaderState, action: Action.ShowGratuityErrorMessage): ReaderState {
        // Shows a gratuity error after the reader reply. The request details are kept so the
        // gratuity can be requested again from GratuityErrorMessageShown.
        if (current is State.GratuityProvided && current.transaction.id == action.id) {
            return State.ShowingGratuityErrorMessage(
                current.info, current.stats, current.configuration, current.transaction,
                current.requestType, current.maxPercentage, current.allowCents,
                action.error, action.message
            )
        }
        return throwIfConnected(current, action)
    }
    //endregion

    //region installment
    private fun reduce(current: ReaderState, action: Action.SetFinalAmount): ReaderState {
        // The final amount comes either straight after the gratuity step or after an installment
        // choice. The action's transaction replaces the stored one.
        if (current is State.HasGratuityValue && current.transaction.id == action.transaction.id) {
            return State.HasFinalAmount(
                current.info, current.stats,
                current.configuration, action.transaction
            )
        }
        if (current is State.InstallmentSelected && current.transaction.id == action.transaction.id) {
            return State.HasFinalAmount(
                current.info, current.stats,
                current.configuration, action.transaction
            )
        }
        return throwIfConnected(current, action)
    }
    private fun reduce(current: ReaderState, action: Action.SelectInstallment): ReaderState {
        // The installment choice is taken only while waiting for it for the same transaction.
        if (current is State.WaitingForInstallment && current.transaction.id == action.id) {
            return State.InstallmentSelected(
                current.info, current.stats, current.configuration,
                current.transaction, action.option
            )
        }
        return throwIfConnected(current, action)
    }
    private fun reduce(current: ReaderState, action: Action.WaitForInstallment): ReaderState {
        // Shows the installment message first, with no failure; the acknowledgement moves to
        // WaitingForInstallment.
        return if (current is State.HasGratuityValue && current.transaction.id == action.id) {
            State.ShowingWaitingForInstallmentMessage(
                current.info, current.stats,
                current.configuration, current.transaction,
                action.options, action.message, null
            )
        } else throwIfConnected(current, action)
    }
    private fun reduce(current: ReaderState, action: Action.FailInstallment): ReaderState {
        // Installment failure declines from either installment state when the ids match.
        if (current is State.HasGratuityValue && current.transaction.id == action.id) {
            return State.TransactionDeclined(
                current.info, current.stats, current.configuration,
                current.transaction, null, action.reason
            )
        }
        if (current is State.WaitingForInstallment && current.transaction.id == action.id) {
            return State.TransactionDeclined(
                current.info, current.stats, current.configuration,
                current.transaction, null, action.reason
            )
        }
        return throwIfConnected(current, action)
    }
    //endregion

    //region init transaction & payment application selector
    private fun reduce(current: ReaderState, action: Action.InitTransaction): ReaderState = when (current) {
        is State.HasDescriptors -> State.TransactionFetchingCardState(current.info, current.stats, current.configuration, current.transaction, current.descriptors, action.context, action.command.toCroneCommand(sequence.nextValue()))
        else -> throwIfConnected(current, action)
    }
    private fun reduce(current: ReaderState, action: Action.SelectExtApp): ReaderState {
        // The chosen application frame is numbered now and sent by mutate on entering
        // SelectingPaymentApp.
        if (current is State.SelectPaymentApp && current.transaction.id == action.id) {
            return State.SelectingPaymentApp(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                action.command.toCroneCommand(sequence.nextValue()),
                current.descriptors,
                current.context
            )
        }

        return throwIfConnected(current, action)
    }
    private fun reduce(current: ReaderState, action: Action.RequestAuth): ReaderState {
        // Authorisation is requested with the authoriser's config and the reader's raw data. The
        // state then waits for TransactionAuthorizerBatch.
        if (current is State.TransactionConfirmedByReader && current.transaction.id == action.id) {
            return State.TransactionAuthRequired(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                action.config,
                action.response
            )
        }

        return throwIfConnected(current, action)
    }
    private fun reduce(current: ReaderState, action: Action.RequestValidation): ReaderState {
        // After the reader ended the transaction, validation starts with the reader still
        // attached.
        if (current is State.TransactionCanceledByReader && current.transaction.id == action.id) {
            return State.TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                action.config,
                action.response,
                isDetachedFromReader = false
            )
        }

        return throwIfConnected(current, action)
    }
    /**
     * Init failure declines either before init was attempted or after a failing init reply.
     */
    private fun reduce(current: ReaderState, action: Action.InitTransactionFailed): ReaderState = when (current) {
        is State.HasDescriptors -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, action.reason)
        is State.TransactionInitializationFailed -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, action.reason)
        else -> throwIfConnected(current, action)
    }
    //endregion
    private fun reduce(current: ReaderState, action: Action.TransactionApproved): ReaderState {
        // Approval is accepted after validation or after signature collection, and an id mismatch
        // keeps the state. The detached flag carries over, so CompleteTransaction can tell the two
        // paths apart.
        return when (current) {
            is TransactionValidated -> current.takeIf {
                it.transaction.id == action.id
            }?.let {
                TransactionApproved(
                        info = it.info,
                        stats = it.stats,
                        configuration = it.configuration,
                        transaction = it.transaction,
                        transactionConfig = it.transactionConfig,
                        payload = action.payload,
                        isDetachedFromReader = it.isDetachedFromReader
                )
            } ?: current
            is SignatureCollected -> current.takeIf {
                it.transaction.id == action.id
            }?.let {
                TransactionApproved(
                        info = it.info,
                        stats = it.stats,
                        configuration = it.configuration,
                        transaction = it.transaction,
                        transactionConfig = it.transactionConfig,
                        payload = action.payload,
                        isDetachedFromReader = it.isDetachedFromReader
                )
            } ?: current
            else -> throwIfConnected(current, action)
        }
    }
    /**
     * TransactionAuthCanceled means the reader already stopped the transaction, so no batch runs
     * and validation starts from the stored event. TransactionAuthRequired starts the batch with
     * empty results and events. Other states and id mismatches are ignored.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionAuthorizerBatch): ReaderState {
        return when (current) {
            is TransactionAuthCanceled -> current.takeIf {
                it.transaction.id == action.id
            }?.let {
                TransactionValidating(
                        // transaction canceled by authorizer,
                        // continue with validation
                        info = it.info,
                        stats = it.stats,
                        configuration = it.configuration,
                        transaction = it.transaction,
                        transactionConfig = action.transactionConfig,
                        response = listOf(it.event.rawData()),
                        isDetachedFromReader = false
                )
            } ?: current
            is TransactionAuthRequired -> current.takeIf {
                it.transaction.id == action.id
            }?.let {
                TransactionAuthBatch(
                        info = it.info,
                        stats = it.stats,
                        configuration = it.configuration,
                        transaction = it.transaction,
                        transactionConfig = action.transactionConfig,
                        commands = action.commands,
                        results = emptyList(),
                        events = emptyList()
                )
            } ?: current
            else -> current
        }
    }
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerRunCommand
    ): ReaderState {
        // Only an idle batch can run a command; mutate sends it on entering
        // TransactionAuthBatchWaiting. A command while another is outstanding throws while
        // connected.
        return when (current) {
            is TransactionAuthBatch -> TransactionAuthBatchWaiting(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    commands = current.commands,
                    results = current.results,
                    events = current.events,
                    command = action.command
            )
            is TransactionAuthBatchStandby -> TransactionAuthBatchWaiting(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    commands = current.commands,
                    results = current.results,
                    events = current.events,
                    command = action.command
            )
            else -> throwIfConnected(current, action)
        }
    }
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerFailed
    ): ReaderState {
        // Handles authoriser failure for the current transaction. If the reader's side has already
        // stopped, the transaction declines at once. Otherwise TransactionCanceling sends
        // CANCEL_TX with a failure message and no stored completion event.
        return when (current) {
            is TransactionAuthorizerState -> current.takeIf {
                it.transaction.id == action.id
            }?.let {
                when {
                    // This reads as (AuthRequired and isTxStopped) or AuthCanceled. For example,
                    // AuthRequired with isTxStopped false goes to TransactionCanceling.
                    it is TransactionAuthRequired
                    && it.isTxStopped
                    || it is TransactionAuthCanceled -> TransactionDeclined(
                            info = it.info,
                            stats = it.stats,
                            configuration = it.configuration,
                            transaction = it.transaction,
                            transactionConfig = it.transactionConfig,
                            reason = action.reason
                    )
                    else -> TransactionCanceling(
                            it.info,
                            it.stats,
                            it.configuration,
                            it.transaction,
                            action.reason,
                            true,
                            null
                    )
                }
            } ?: current
            else -> current
        }
    }
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerBatchDone
    ): ReaderState {
        // Ends the batch from an idle state, and mutate then replays the buffered events.
        // BatchDone while a command is outstanding throws while connected.
        return when (current) {
            is TransactionAuthBatch -> TransactionAuthBatchDone(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig
            )
            is TransactionAuthBatchStandby -> TransactionAuthBatchDone(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig
            )
            // waiting for online PIN entrance: keep the current state
            is OnlinePinEntrance -> current
            // batch already done: keep the current state
            is TransactionAuthBatchDone -> current
            else -> throwIfConnected(current, action)
        }
    }
    private fun reduce(current: ReaderState, action: Action.GetCardStatus): ReaderState {
        // Starts the card check after the approval message for the same transaction; other states
        // and ids are ignored.
        return if (current is ApprovedMessageShown && current.transaction.id == action.transactionId) {
            WaitingCardStatus(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload
            )
        } else {
            current
        }
    }
    private fun reduce(
        current: ReaderState,
        action: Action.ShowRemoveCardMessage
    ): ReaderState {
        // Any card-status state of the same transaction can show the remove-card message with the
        // given command.
        return if (current is RemoveCardState.CardStatus && current.transaction.id == action.command.transactionId) {
            ShowingRemoveCardMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload,
                    command = action.command
            )
        } else {
            current
        }
    }
    private fun reduce(
        current: ReaderState,
        action: Action.RemoveCard
    ): ReaderState {
        // The card counts as removed after the status check, straight after the approval message,
        // or after the remove-card message, each only for the same transaction.
        return when (current) {
            is CardPresentStatus -> if (current.transaction.id == action.transactionId) {
                CardIsRemoved(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        payload = current.payload
                )
            } else {
                current
            }
            is ApprovedMessageShown -> if (current.transaction.id == action.transactionId) {
                CardIsRemoved(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        payload = current.payload
                )
            } else {
                current
            }
            is RemoveCardMessageShown -> if (current.transaction.id == action.transactionId) {
                CardIsRemoved(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        payload = current.payload
                )
            } else {
                current
            }
            else -> current
        }
    }
    private fun reduce(
        current: ReaderState,
        action: Action.ShowApprovedMessage
    ): ReaderState {
        // Any approved state of the same transaction shows the approval text; mismatches are
        // ignored.
        return if (current is TransactionReaderStates.Approved && current.transaction.id == action.transactionId) {
            DisplayApprovedMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload,
                    message = action.message
            )
        } else {
            current
        }
    }
    private fun reduce(
        current: ReaderState,
        action: Action.SetApprovedMessageShown
    ): ReaderState {
        // Either the text was acknowledged (ShowingApprovedMessage), or any approved state of the
        // same transaction is marked shown directly. Mismatches keep the state.
        var ret = current
        if (current is ShowingApprovedMessage && current.transaction.id == action.transactionId) {
            ret = ApprovedMessageShown(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload
            )
        } else if (current is TransactionReaderStates.Approved && current.transaction.id == action.transactionId) {
            ret = ApprovedMessageShown(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload
            )
        }
        return ret
    }
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionRequireSignature
    ): ReaderState {
        // Signature collection starts from a validated transaction and shows the given prompt. Any
        // other state throws while connected.
        return when (current) {
            is TransactionValidated -> SignatureCollecting(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    merchantInfo = action.merchantInfo,
                    payload = action.payload,
                    message = action.message
            )
            else -> throwIfConnected(current, action)
        }
    }
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionSignatureCollected
    ): ReaderState {
        // The collected signature is stored for the same transaction, with the reader still
        // attached.
        return if (current is SignatureCollecting && current.transaction.id == action.id) {
            SignatureCollected(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    merchantInfo = current.merchantInfo,
                    payload = current.payload,
                    signature = action.signature,
                    isDetachedFromReader = false
            )
        } else {
            current
        }
    }
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionSignatureFailed
    ): ReaderState {
        // A signature failure for any signature-collector state of this transaction declines it.
        return when (current) {
            is TransactionSignatureCollectorState -> current.takeIf {
                it.transaction.id == action.id
            }?.let {
                TransactionDeclined(
                        info = it.info,
                        stats = it.stats,
                        configuration = it.configuration,
                        transaction = it.transaction,
                        transactionConfig = it.transactionConfig,
                        reason = action.reason
                )
            } ?: current
            else -> current
        }
    }
    private fun reduce(
        current: ReaderState,
        action: Action.SetValidationFailed
    ): ReaderState {
        // Validation failure declines normally. When the reader was lost it instead ends as
        // TransactionFailedDetachedFromReader, which mutate turns into Disconnected.
        return if (current is TransactionValidating && current.transaction.id == action.id) {
            if (current.isDetachedFromReader) {
                TransactionFailedDetachedFromReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        reason = action.reason
                )
            } else {
                TransactionDeclined(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        reason = action.reason
                )
            }
        } else {
            current
        }
    }
    private fun reduce(
        current: ReaderState,
        action: Action.SetTransactionValidated
    ): ReaderState {
        // Keeps the detached flag, so approval and completion follow the same path.
        return if (current is TransactionValidating && current.transaction.id == action.id) {
            TransactionValidated(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = action.payload,
                    isDetachedFromReader = current.isDetachedFromReader
            )
        } else {
            current
        }
    }
    private fun reduce(
        current: ReaderState,
        action: Action.TransactionValidationRestart
    ): ReaderState {
        // A validation restart sends an attached transaction back to HasFinalAmount with the
        // updated transaction, which repeats descriptor fetching and init. A detached one cannot
        // restart and fails.
        return if (current is TransactionValidating && current.transaction.id == action.transaction.id) {
            if (current.isDetachedFromReader) {
                TransactionFailedDetachedFromReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        reason = action.failureReason
                )
            } else {
                HasFinalAmount(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = action.transaction
                )
            }
        } else {
            current
        }
    }
    private fun reduce(
        current: ReaderState,
        action: Action.ShowPaymentCanceledMessage
    ): ReaderState {
        // A declined transaction shows the canceled text only when showFailureMessage is set;
        // otherwise it goes straight to the shown state without a frame.
        return if (current is TransactionDeclined && current.transaction.id == action.transactionId) {
            if (current.showFailureMessage) {
                ShowingPaymentCanceledMessage(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        reason = current.reason,
                        message = action.message
                )
            } else {
                PaymentCanceledMessageShown(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        reason = current.reason
                )
            }
        } else {
            current
        }
    }
    private fun reduce(
        current: ReaderState,
        action: Action.ShowThankYouMessage
    ): ReaderState {
        // The thank-you text follows card removal for the same transaction.
        return if (current is CardIsRemoved && current.transaction.id == action.transactionId) {
            ShowingThankYouMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload,
                    message = action.message
            )
        } else {
            current
        }
    }
    /**
     * Cancels the matching transaction, with an effect that depends on what is running. App-only
     * steps decline at once. Shown messages record the failure until acknowledged, and states
     * awaiting a reader reply park the reason. States where the reader runs the transaction send
     * CANCEL_TX through TransactionCanceling. Unlisted states stay as they are.
     */
    private fun reduce(current: ReaderState, transaction: Action.CancelTransaction): ReaderState {
        if (current !is TransactionReaderStates) return current
        return when {
            current.transaction.id != transaction.transactionId -> current
            current is State.TransactionStarted -> State.TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = null,
                reason = transaction.reason,
                showFailureMessage = true,
            )
            // Keeps the message and records the failure; onDisplayText declines once the text is
            // acknowledged.
            current is State.ShowingWaitingForInstallmentMessage -> State.ShowingWaitingForInstallmentMessage(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                options = current.options,
                message = current.message,
                failure = transaction.reason,
            )
            current is State.WaitingForInstallment -> State.TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = null,
                reason = transaction.reason,
            )
            // A cancel during a gratuity request goes to CancelGratuityRequested and waits for
            // CancelGratuity to decide how to stop it.
            current is State.WaitingForGratuity -> State.CancelGratuityRequested(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                requestType = current.requestType,
                maxPercentage = current.maxPercentage,
                allowCents = current.allowCents,
                reason = transaction.reason,
            )
            current is State.ShowingGratuityErrorMessage -> State.ShowingGratuityErrorMessage(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                requestType = current.requestType,
                maxPercentage = current.maxPercentage,
                allowCents = current.allowCents,
                error = current.error,
                message = current.message,
                failure = transaction.reason,
            )
            current is State.GratuityErrorMessageShown -> State.TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = null,
                reason = transaction.reason,
                showFailureMessage = true,
            )
            current is State.SelectingAccessibilityMode -> State.TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = null,
                reason = transaction.reason,
                showFailureMessage = true,
            )
            // The outstanding descriptor command must answer first. Its reply in
            // FetchDescriptorsCanceled, or SetHasDescriptors, then declines.
            current is State.FetchDescriptorsBatch -> State.FetchDescriptorsCanceled(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = transaction.reason,
            )
            current is State.HasDescriptors -> State.TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = null,
                reason = transaction.reason,
                showFailureMessage = true,
            )
            // The cancel is deferred. The reason is stored as scheduledFailure, and after a
            // successful init reply onInitTransaction switches to TransactionCanceling.
            current is State.TransactionFetchingCardState -> State.TransactionFetchingCardState(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                descriptors = current.descriptors,
                context = current.context,
                command = current.command,
                scheduledFailure = transaction.reason,
            )
            current is State.TransactionInitializing -> State.TransactionInitializing(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                descriptors = current.descriptors,
                context = current.context,
                command = current.command,
                scheduledFailure = transaction.reason,
            )
            // Once the reader runs the transaction, cancel goes through TransactionCanceling,
            // which sends CANCEL_TX without a failure message.
            current is State.TransactionInitialized -> State.TransactionCanceling(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = transaction.reason,
                showFailureMessage = false,
            )
            current is State.TransactionMessageFromReader -> State.TransactionCanceling(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = transaction.reason,
                showFailureMessage = false,
            )
            current is State.SelectPaymentApp -> State.TransactionCanceling(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = transaction.reason,
                showFailureMessage = false,
            )
            current is State.SelectingPaymentApp -> State.TransactionCanceling(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = transaction.reason,
                showFailureMessage = false,
            )
            current is State.PaymentAppSelected -> State.TransactionCanceling(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = transaction.reason,
                showFailureMessage = false,
            )
            // During PIN entry the app-side cancel keeps the digit count, and mutate sends
            // CANCEL_TX.
            current is State.PinEntrance -> State.PinEntranceCanceledByApp(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = current.digits,
                descriptors = current.descriptors,
                context = current.context,
            )
            current is State.OnlinePinEntrance -> State.OnlinePinEntranceCanceledByApp(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = current.digits,
                transactionConfig = current.transactionConfig,
            )
            // Signature collection is canceled in the app only; mutate has no branch for
            // SignatureCanceled, so no frame is sent.
            current is State.SignatureCollecting -> State.SignatureCanceled(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                merchantInfo = current.merchantInfo,
                payload = current.payload,
            )
            else -> current
        }
    }
    private fun reduce(current: ReaderState, mode: Action.RequestAccessibilityMode): ReaderState {
        if (current !is TransactionReaderStates) return current
        if (current.transaction.id != mode.transactionId) return current
        // The configurator lists the configs available for the requested mode.
        val list = accessibilityConfigurator(mode.mode)
        // With more than one config available the user has to pick one, so no config is chosen here
        val config = if (list.size <= 1) list.firstOrNull() ?: NoAccessibilityModeConfig else null
        // With a choice to make, app-only states open SelectingAccessibilityMode directly. States
        // where the reader runs the transaction first stop it through
        // TransactionStoppingToSelectAccessibilityMode. For example, two configs give null here,
        // while one or none applies that config or NoAccessibilityModeConfig at once.
        if (config == null) {
            return when {
                current is State.TransactionStarted -> State.SelectingAccessibilityMode(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    mode = mode.mode,
                    configs = list,
                )
                current is State.WaitingForGratuity -> State.SelectingAccessibilityMode(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    mode = mode.mode,
                    configs = list,
                )
                current is State.TransactionInitialized -> State.TransactionStoppingToSelectAccessibilityMode(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    mode = mode.mode,
                    configs = list,
                )
                current is State.TransactionMessageFromReader -> State.TransactionStoppingToSelectAccessibilityMode(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    mode = mode.mode,
                    configs = list,
                )
                current is State.SelectPaymentApp -> State.TransactionStoppingToSelectAccessibilityMode(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    mode = mode.mode,
                    configs = list,
                )
                else -> current
            }
        } else {
            // A single or empty choice updates the transaction in place and keeps the state's
            // type, so mutate's same-type guards stop any resend.
            return when {
                current is State.TransactionStarted -> State.TransactionStarted(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction.mutate(mode.mode, config),
                )
                current is State.WaitingForGratuity -> State.WaitingForGratuity(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction.mutate(mode.mode, config),
                    requestType = current.requestType,
                    maxPercentage = current.maxPercentage,
                    allowCents = current.allowCents,
                    command = current.command,
                )
                current is State.TransactionInitialized -> State.TransactionInitialized(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction.mutate(mode.mode, config),
                    descriptors = current.descriptors,
                    context = current.context,
                )
                current is State.TransactionMessageFromReader -> State.TransactionMessageFromReader(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction.mutate(mode.mode, config),
                    message = current.message,
                    descriptors = current.descriptors,
                    context = current.context,
                )
                current is State.SelectPaymentApp -> State.SelectPaymentApp(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction.mutate(mode.mode, config),
                    apps = current.apps,
                    descriptors = current.descriptors,
                    context = current.context,
                )
                else -> current
            }
        }
    }
    private fun reduce(current: ReaderState, mode: Action.ConfigureAccessibilityMode): ReaderState {
        if (current !is State.SelectingAccessibilityMode) return current
        if (current.transaction.id != mode.transactionId) return current
        // The chosen config restarts the flow at TransactionStarted, so the gratuity, amount and
        // init steps run again.
        return State.TransactionStarted(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction.mutate(mode.mode, mode.modeConfig),
        )
    }
    private fun reduce(current: ReaderState, configuration: Action.CancelAccessibilityModeConfiguration): ReaderState {
        if (current !is State.SelectingAccessibilityMode) return current
        if (current.transaction.id != configuration.transactionId) return current
        // Cancelling the selection also restarts at TransactionStarted, without changing the mode.
        return State.TransactionStarted(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
        )
    }
    private fun reduce(current: ReaderState, ready: Action.SetReady): ReaderState {
        // Ready is entered through SwitchingToReady, so the message is shown first; a request
        // while either switch is pending is ignored.
        return when {
            current is State.Configured -> State.SwitchingToReady(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                message = ready.message,
            )
            current is State.WaitingForAmount -> State.SwitchingToReady(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                message = ready.message,
            )
            current is State.SwitchingToReady -> current
            current is State.SwitchingToWaitingForAmount -> current
            else -> throwIfConnected(current, ready)
        }
    }
    private fun reduce(current: ReaderState, amount: Action.SetWaitingForAmount): ReaderState {
        // Waiting for an amount is also entered through a display step, from Configured or Ready.
        return when {
            current is State.Configured -> State.SwitchingToWaitingForAmount(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                message = amount.message,
            )
            current is State.Ready -> State.SwitchingToWaitingForAmount(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                message = amount.message,
            )
            current is State.SwitchingToReady -> current
            current is State.SwitchingToWaitingForAmount -> current
            else -> throwIfConnected(current, amount)
        }
    }
    private fun reduce(current: ReaderState, transaction: Action.StopTransaction): ReaderState {
        // After completion the reader refreshes battery and card presence before it becomes
        // Configured again.
        if (current !is State.TransactionCompleted) return throwIfConnected(current, transaction)
        return State.FetchingBatteryStats(
            info = current.info,
            configuration = current.configuration,
            stats = current.stats,
        )
    }
    private fun reduce(current: ReaderState, transaction: Action.CompleteTransaction): ReaderState {
        // Completion is accepted after the thank-you or payment-canceled message, or for an
        // approved transaction that lost its reader. An approved attached transaction throws; its
        // completion comes through the message and card-removal steps.
        return when {
            current is State.ThankYouMessageShown -> if (current.transaction.id == transaction.transactionId) {
                State.TransactionCompleted(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                )
            } else {
                current
            }
            current is State.PaymentCanceledMessageShown -> if (current.transaction.id == transaction.transactionId) {
                State.TransactionCompleted(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                )
            } else {
                current
            }
            current is State.TransactionApproved -> {
                if (current.transaction.id != transaction.transactionId) {
                    current
                } else if (current.isDetachedFromReader) {
                    State.TransactionCompletedDetachedFromReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        payload = current.payload,
                    )
                } else {
                    throw UnexpectedActionForState(current, transaction)
                }
            }
            // Late completions while disconnecting or disconnected are ignored.
            current is State.Disconnecting -> current
            current is State.Disconnected -> current
            else -> throwIfConnected(current, transaction)
        }
    }
    private fun reduce(current: ReaderState, updating: Action.SetUpdating): ReaderState {
        return when {
            // Updating can start only from Configured, and the update message is shown first.
            current is State.Configured -> State.SwitchingToUpdating(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                message = updating.message,
            )
            else -> throwIfConnected(current, updating)
        }
    }
    private fun reduce(current: ReaderState, progress: Action.UpdateSetInProgress): ReaderState {
        return when {
            // InProgress replaces the status only while UpdateStarted is still Preparing, and it
            // starts with empty results. Any later call keeps the state, and non-update states
            // ignore it.
            current is ReaderState.Updating -> when {
                current is State.UpdateStarted -> when {
                    current.stats.updateStatus is DatecsSoftwareUpdater.Status.Preparing -> State.UpdateStarted(
                        info = current.info,
                        stats = current.stats.copy(
                            updateStatus = DatecsSoftwareUpdater.Status.InProgress(
                                results = emptyList(),
                                commands = progress.commands,
                                context = progress.context,
                            ),
                        ),
                        configuration = current.configuration,
                    )
                    else -> current
                }
                else -> throwIfConnected(current, progress)
            }
            else -> current
        }
    }
    private fun reduce(current: ReaderState, failed: Action.UpdateSetFailed): ReaderState {
        return when {
            // Failure is recorded only from UpdateStarted; other update states keep themselves.
            current is ReaderState.Updating -> when {
                current is State.UpdateStarted -> State.UpdateFailed(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    error = failed.error,
                )

                current is UpdateReaderStates -> current
                else -> throwIfConnected(current, failed)
            }
            else -> current
        }
    }
    private fun reduce(current: ReaderState, restart: Action.UpdateRestart): ReaderState {
        return when {
            // A failed update restarts as UpdateStarted and keeps its stats. An UpdateStarted that
            // is still Preparing is rebuilt unchanged.
            current is State.UpdateStarted -> when (current.stats.updateStatus) {
                is DatecsSoftwareUpdater.Status.Preparing -> State.UpdateStarted(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                )

                else -> current
            }
            current is State.UpdateFailed -> State.UpdateStarted(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
            )
            else -> current
        }
    }
    private fun reduce(current: ReaderState, batch: Action.UpdateSetBatch): ReaderState {
        return when {
            // The updater moves from preparation to batch mode, where UpdateRunCommand sends each
            // command.
            current is ReaderState.Updating -> when {
                current is State.UpdateStarted -> State.UpdateBatch(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                )
                else -> throwIfConnected(current, batch)
            }
            else -> current
        }
    }
    private fun reduce(current: ReaderState, command: Action.UpdateRunCommand): ReaderState {
        return when {
            // Each command is sent on entering UpdateBatching, and the matching reply returns to
            // UpdateBatch.
            current is ReaderState.Updating -> when {
                current is State.UpdateBatch -> State.UpdateBatching(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    command = command.command,
                )
                else -> throwIfConnected(current, command)
            }
            else -> current
        }
    }
    /**
     * Rebooting is requested from batch mode with the reboot command, which mutate sends.
     */
    private fun reduce(current: ReaderState, rebooting: Action.UpdateSetRebooting) = when (current) {
        is ReaderState.Updating -> when (current) {
            is DatecsReader.State.UpdateBatch -> DatecsReader.State.UpdateRebooting(current.info, current.stats, current.configuration, rebooting.command)
            else -> throwIfConnected(current, rebooting)
        }
        else -> current
    }
    /**
     * After the reboot disconnect, UpdateApplying reconnects: mutate sends Connect, and
     * TransportReady then gives Unknown.
     */
    private fun reduce(current: ReaderState, reconnect: Action.UpdateReconnect) = when (current) {
        is ReaderState.Updating -> when (current) {
            is DatecsReader.State.UpdateApplying -> DatecsReader.State.UpdateReconnecting(current.info, current.stats, current.configuration)
            else -> throwIfConnected(current, reconnect)
        }
        else -> current
    }
    /**
     * If the reboot takes too long the reader disconnects; other states ignore the timeout.
     */
    private fun reduce(current: ReaderState, timeout: Action.UpdateRebootTimeout) = when (current) {
        is UpdateReaderStates.Rebooting -> DatecsReader.State.Disconnecting
        else -> current
    }
    /**
     * Continues after a reader message with the updated transaction and returns to
     * TransactionInitialized.
     */
    private fun reduce(current: ReaderState, transaction: Action.UpdateTransaction): ReaderState =
            if (current is DatecsReader.State.TransactionMessageFromReader) DatecsReader.State.TransactionInitialized(current.info, current.stats, current.configuration,
                    transaction.transaction, current.descriptors, current.context)
            else current
    // Sends the command only while the reader is in state T, otherwise drops it
    @Throws(IOException::class)
    private inline fun <reified T : ReaderState> doSendIfInState(current: ReaderState, command: ReaderCommand) {
        // reified lets the is T check run against the real type argument at runtime.
        if (current !is T) {
            logger.d("Command: $command was dropped. Condition is not met.")
            return
        }
        doSend(command)
    }
    /**
     * Every input to the reducer, whether from the transport or from command(). Each toString
     * returns a short name, at most with a transaction id or, for UpdateDescriptorsFailed, the
     * error, so logged actions show no payload.
     */
    sealed class Action {
        object Connect : Action() {
            override fun toString() = "Connect"
        }
        object Disconnect : Action() {
            override fun toString() = "Disconnect"
        }
        object TransportDisconnected : Action() {
            override fun toString() = "TransportDisconnected"
        }
        object InvalidTransport : Action() {
            override fun toString() = "InvalidTransport"
        }
        object TransportReady : Action() {
            override fun toString() = "TransportReady"
        }
        /**
         * request is the command the transport paired with the reply. Replays of buffered or
         * stored events carry null, which the batch handlers never match.
         */
        class Response(val request: CroneCommand?, val response: CroneCommand) : Action() {
            override fun toString() = "Response"
        }
        /**
         * Wraps a command that has no dedicated action; reduce(Request) sends it only in the
         * matching state.
         */
        class Request(val command: ReaderCommand) : Action() {
            override fun toString() = "Request"
        }
        object CommandTimeout : Action() {
            override fun toString() = "CommandTimeout"
        }
        object CommandNotSent : Action() {
            override fun toString() = "CommandNotSent"
        }
        class ConfigurationStart(val message: String, val context: ReaderConfigurator.ConfigurationContext) : Action() {
            override fun toString() = "ConfigurationStart"
        }
        class ConfigurationBatch(val commands: List<ParametrisedCommand>, val context: String) : Action() {
            override fun toString() = "ConfigurationBatch"
        }
        class ConfigurationBatchResult(val result: List<ByteArray>, val context: String) : Action() {
            override fun toString() = "ConfigurationBatchResult"
        }
        class FinishConfigurationCommand(val namedCommands: Map<String, NamedCommand>, val softwareUpdate: ReaderSoftwareUpdate, val pinByPassSupport: PinByPassSupported) : Action() {
            override fun toString() = "FinishConfigurationCommand"
        }
        class ConfigurationFailed(val error: ReaderConfigurator.Error, val message: String) : Action() {
            override fun toString() = "ConfigurationFailed"
        }
        class ConfigurationDone(val configuration: ReaderConfiguration) : Action() {
            override fun toString() = "ConfigurationDone"
        }
        object SetNotConfiguredState : Action() {
            override fun toString() = "SetNotConfiguredState"
        }
        class UpdateDescriptorsBatch(val context: String, val commands: List<ParametrisedCommand>) : Action() {
            override fun toString() = "UpdateDescriptorsBatch"
        }
        class UpdateDescriptorsDone(val status: ReaderUpdateStatus) : Action() {
            override fun toString() = "UpdateDescriptorsDone"
        }
        class UpdateDescriptorsFailed(val error: ReaderConfigurator.Error, val message: String) : Action() {
            override fun toString() = "UpdateDescriptorsFailed [$error]"
        }
        class SetReady(val message: String) : Action() {
            override fun toString() = "SetReady"
        }
        class SetWaitingForAmount(val message: String) : Action() {
            override fun toString() = "SetWaitingForAmount"
        }
        class StartTransaction(val transaction: TransactionInfo) : Action() {
            override fun toString() = "StartTransaction[${transaction.id}]"
        }
        class TransactionApproved(val id: UUID, val payload: TransactionApprovedPayload) : Action() {
            override fun toString() = "TransactionApproved[$id]"
        }
        class DescriptorFetcherBatch(val commands: List<ParametrisedCommand>) : Action() {
            override fun toString() = "DescriptorFetcherBatch"
        }
        class SetHasDescriptors(val descriptors: List<ByteArray>) : Action() {
            override fun toString() = "SetHasDescriptors"
        }
        class DescriptorFetcherFailed(val reason: TransactionFailureReason) : Action() {
            override fun toString() = "DescriptorFetcherFailed"
        }
        /**
         * command is the reader gratuity request, numbered when the action is reduced; null means
         * nothing is sent to the reader.
         */
        class RequestGratuity(val transaction: TransactionInfo, val requestType: GratuityRequestType, val maxPercentage: Int, val allowCents: Boolean, val command: ParametrisedCommand.Builder?) : Action() {
            override fun toString() = "RequestGratuity[${transaction.id}]"
        }
        class RequestInAppGratuity(val transaction: TransactionInfo, val requestType: GratuityRequestType, val maxPercentage: Int, val allowCents: Boolean) : Action() {
            override fun toString() = "RequestInAppGratuity[${transaction.id}]"
        }
        class ShowGratuityErrorMessage(val id: UUID, val message: String, val error: GratuityValueError) : Action() {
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
         * command becomes a frame with its sequence number when the action is reduced, not when it
         * is sent.
         */
        class InitTransaction(val command: ParametrisedCommand.Builder, val context: String) : Action() {
            override fun toString() = "InitTransaction"
        }
        class InitTransactionFailed(val reason: TransactionFailureReason) : Action() {
            override fun toString() = "InitTransactionFailed"
        }
        class SelectExtApp(val id: UUID, val command: TransactionsInitializer.Command.SelectExtApp) : Action() {
            override fun toString() = "SelectExtApp"
        }
        class RequestAuth(val id: UUID, val config: TransactionConfig, val response: List<ByteArray>) : Action() {
            override fun toString() = "RequestAuth[$id]"
        }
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
        /**
         * command is numbered only when mutate sends it on entering TransactionAuthBatchWaiting.
         */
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
        object StopTransaction : Action() {
            override fun toString() = "StopTransaction"
        }
        class SetUpdating(val message: String) : Action() {

            override fun toString() = "SetUpdating"
        }
        /**
         * command is numbered only when mutate sends it on entering UpdateBatching.
         */
        class UpdateRunCommand(
            val command: ParametrisedCommand.Builder
        ) : Action() {

            override fun toString() = "UpdateRunCommand"
        }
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
         * The reboot command is numbered only when mutate sends it on entering UpdateRebooting.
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
}
