package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Peripheral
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
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.create
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.manager.readers
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.*
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1Transport.Command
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
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_PIN_ENTRY_STARTED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_TRANSACTION_COMPLETED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_TRY_OTHER_CARD
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_TRY_OTHER_INTERFACE
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.buildDisplayTextPayload
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCvm
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toDeviceInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toGratuityAmount
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher
import java.io.IOException
import java.util.UUID

/**
 * Created on first use and shared afterwards.
 */
internal val Log.Companion.datecsReaderV1: Log by lazy {
    Log.get("DatecsReaderV1")
}



/**
 * Reader state machine for DatecsV1 readers (classic Bluetooth). Reader commands and transport
 * events become Actions, reduce() folds each one into a new ReaderState, and mutate() sends what
 * the new state needs to the transport.
 */
internal class DatecsReaderV1(
        private val peripheral: Peripheral,
        private val name: String,
        private val loop: EventsLoop = EventsLoop.readers,
        private val transport: ReaderV1Transport = ReaderV1TransportImpl(peripheral.address),
        initialState: DatecsReader.State = DatecsReader.State.Initial
) : DatecsReader {
    /**
     * Thrown by onCardStatus when a card status response arrives in a state that never asked for
     * one.
     */
    class UnexpectedResponseForState(current: ReaderState, response: CroneCommand) :
            AssertionError("Command $response is not expected in state $current")
    private val logger = Log.datecsReaderV1.get(peripheral.address)
    private val _state: MutableState<ReaderState> = MutableState.create(initialState, ::mutate)
    override val state: com.zalsavel.android.commons.state.State<ReaderState> = _state
    private val sequence = SequenceNumberImpl()
    /**
     * Maps each transport state to exactly one Action. Transport states not listed here produce no
     * action.
     */
    private val transportObserver = object : StateObserver<ReaderV1Transport.State> {
        override fun onNext(transportState: ReaderV1Transport.State) {
            logger.d("New transport state: ${transportState.javaClass.simpleName}")
            when {
                transportState is ReaderV1Transport.State.Ready -> action(Action.TransportReady)
                transportState is ReaderV1Transport.State.Disconnected -> action(Action.TransportDisconnected)
                transportState is ReaderV1Transport.State.Timeout -> action(Action.CommandTimeout)
                transportState is ReaderV1Transport.State.Received -> action(Action.Response(transportState.command, transportState.response))
                transportState is ReaderV1Transport.State.Invalid -> action(Action.InvalidTransport)
                transportState is ReaderV1Transport.State.NotSent -> action(Action.CommandNotSent)
            }
        }
    }
    /**
     * Runs the reducer inside _state.update and logs the transition from the state it was given.
     * Returns whatever update returns.
     */
    private fun action(action: Action): Boolean {
        return _state.update { currentState ->
            reduce(currentState, action).also {
                logger.d("State: $currentState -> $it. Action: $action")
            }
        }
    }
    /**
     * Every send uses a new sequence number. onConfigurationResponse relies on it to pair a
     * response with the command that caused it.
     */
    private fun doSend(command: ReaderCommand) {
        transport.command(ReaderV1Transport.Command.Send(command.toCroneCommand(sequence.nextValue())))
    }
    /**
     * States before the link is up, or while it is being torn down, count as not connected. Every
     * other state, including any added later, counts as connected.
     */
    private fun isConnected(state: ReaderState) = when (state) {
        is DatecsReader.State.Disconnecting,
        is DatecsReader.State.Disconnected,
        is DatecsReader.State.AttachedToTransport,
        is DatecsReader.State.Connecting -> false
        else -> true
    }
    /**
     * Only these states record the removal. Any other state keeps its current presence value.
     */
    private fun onCardRemoved(current: ReaderState, response: CroneCommand): ReaderState = when (current) {
        is DatecsReader.State.CardPresentStatus -> DatecsReader.State.CardPresentStatus(current.info, current.stats.copy(CardPresenceState.NotPresented), current.configuration, current.transaction, current.transactionConfig, current.payload)
        is DatecsReader.State.Ready -> DatecsReader.State.Ready(current.info, current.stats.copy(CardPresenceState.NotPresented), current.configuration)
        is DatecsReader.State.WaitingForAmount -> DatecsReader.State.WaitingForAmount(current.info, current.stats.copy(CardPresenceState.NotPresented), current.configuration)
        is DatecsReader.State.TransactionInitializing -> DatecsReader.State.TransactionInitializing(current.info, current.stats.copy(CardPresenceState.NotPresented), current.configuration, current.transaction, current.descriptors, current.context, current.command, current.scheduledFailure)
        is DatecsReader.State.ShowingRemoveCardMessage -> DatecsReader.State.ShowingRemoveCardMessage(current.info, current.stats.copy(CardPresenceState.NotPresented), current.configuration, current.transaction, current.transactionConfig, current.payload, current.command)
        is DatecsReader.State.RemoveCardMessageShown -> DatecsReader.State.RemoveCardMessageShown(current.info, current.stats.copy(CardPresenceState.NotPresented), current.configuration, current.transaction, current.transactionConfig, current.payload)
        is DatecsReader.State.TransactionMessageFromReader -> DatecsReader.State.TransactionMessageFromReader(current.info, current.stats.copy(CardPresenceState.NotPresented), current.configuration, current.transaction, current.message, current.descriptors, current.context)
        is DatecsReader.State.PinEntrance -> DatecsReader.State.PinEntrance(current.info, current.stats.copy(CardPresenceState.NotPresented), current.configuration, current.transaction, current.digits, current.descriptors, current.context)
        else -> current

    }
    /**
     * The set of states differs from onCardRemoved. A presentation seen in CardPresentStatus or
     * the remove-card states is ignored here.
     */
    private fun onCardPresented(current: ReaderState, cardPresented: CardPresenceState): ReaderState = when (current) {
        is DatecsReader.State.Ready -> DatecsReader.State.Ready(current.info, current.stats.copy(cardPresented), current.configuration)
        is DatecsReader.State.WaitingForAmount -> DatecsReader.State.WaitingForAmount(current.info, current.stats.copy(cardPresented), current.configuration)
        is DatecsReader.State.TransactionInitializing -> DatecsReader.State.TransactionInitializing(current.info, current.stats.copy(cardPresented), current.configuration, current.transaction, current.descriptors, current.context, current.command, current.scheduledFailure)
        is DatecsReader.State.TransactionInitialized -> DatecsReader.State.TransactionInitialized(current.info, current.stats.copy(cardPresented), current.configuration, current.transaction, current.descriptors, current.context)
        is DatecsReader.State.TransactionMessageFromReader -> DatecsReader.State.TransactionMessageFromReader(current.info, current.stats.copy(cardPresented), current.configuration, current.transaction, current.message, current.descriptors, current.context)
        else -> current
    }
    /**
     * Charge changes are kept only while idle or waiting for an amount. In any other state they
     * are dropped.
     */
    private fun onChargeStateChanged(current: ReaderState, isCharching: Boolean): ReaderState = when (current) {
        is DatecsReader.State.Ready -> DatecsReader.State.Ready(current.info, current.stats.copy(isCharching), current.configuration)
        is DatecsReader.State.WaitingForAmount -> DatecsReader.State.WaitingForAmount(current.info, current.stats.copy(isCharching), current.configuration)
        else -> current
    }
    /**
     * A response whose sequence differs from the pending command's is ignored, so results only
     * grow with matching replies.
     */
    private fun onConfigurationResponse(current: DatecsReader.State.ConfigurationBatch, command: CroneCommand?, response: CroneCommand): ReaderState = if(command?.sequence == response.sequence) {
        DatecsReader.State.ConfigurationBatch(current.info, current.configurationContext, current.commands, current.results + response.rawData(), current.context)
    } else {
        current
    }
    private fun onCaptureGratuity(current: ReaderState, response: CroneCommand): ReaderState = when (current) {
        is DatecsReader.State.WaitingForGratuity -> {
            // The amount is parsed only on success. Timeout, cancel and error all report 0.
            val amount = if (response.status == 0) {
                response.toGratuityAmount()
            } else {
                0L
            }
            // 0 = ok, neither cancelled nor timed out
            // 9 = timeout
            // 18 = canceled
            when (response.status) {
                // Status values map as 0 to Ok, 9 to Timeout, 18 to Canceled, and anything else to
                // GeneralError.
                0 -> DatecsReader.State.GratuityProvided(current.info, current.stats, current.configuration, current.transaction, current.requestType, current.maxPercentage, current.allowCents, amount, GratuityManager.GratuityStatus.Ok)


                9-> DatecsReader.State.GratuityProvided(current.info, current.stats, current.configuration, current.transaction, current.requestType, current.maxPercentage, current.allowCents, amount, GratuityManager.GratuityStatus.Timeout)

                18-> DatecsReader.State.GratuityProvided(current.info, current.stats, current.configuration, current.transaction, current.requestType, current.maxPercentage, current.allowCents, amount, GratuityManager.GratuityStatus.Canceled)

                else-> DatecsReader.State.GratuityProvided(current.info, current.stats, current.configuration, current.transaction, current.requestType, current.maxPercentage, current.allowCents, amount, GratuityManager.GratuityStatus.GeneralError)
            }

        }


        is DatecsReader.State.CancelingGratuity -> {
            // When the gratuity is being cancelled, any reply ends the transaction as declined
            // with the stored reason, whatever its status.
            DatecsReader.State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, transactionConfig = null, reason = current.reason)
        }
        else -> current
    }
    private fun onDeviceInfo(current: ReaderState, command: CroneCommand): ReaderState {
        // A failed info reply, or one lacking serial or software, makes the reader Invalid in any
        // state.
        if (command.status != 0) {
            return DatecsReader.State.Invalid
        }
        val info = command.toDeviceInfo()
        if (info.serial == null || info.software == null) {
            return DatecsReader.State.Invalid
        }
        return when (current) {
            is DatecsReader.State.Unknown -> {
                // Used when the reader reports no capabilities.
                val capabilities = info.capabilities ?: ReaderCapabilities(true, true, true, false, false)

                val cardReaderInfo = CardReaderInfo(ReaderModel.DatecsV1, name, ReaderColor.Unknown, info.serial, capabilities, info.software)
                // First info reply after connecting. The reader is identified but not yet
                // configured.
                DatecsReader.State.NotConfigured(cardReaderInfo)
            }

            is DatecsReader.State.FetchingBatteryStats -> DatecsReader.State.FetchingCardPresenceStats(current.info, current.configuration, current.stats.copy(batteryState = info.batteryState))
            else -> current
        }

    }
    /**
     * Startup stats are fetched in order: battery (via device info), then card presence, then
     * Configured.
     */
    private fun onCardStatus(current: ReaderState, response: CroneCommand): ReaderState {
        // A non-zero status or a payload other than exactly one byte drops the connection.
        if (response.status != 0 || response.size != 1) {
            return DatecsReader.State.Disconnecting
        }
        // Only the byte value 1 means inserted. Every other value is treated as no card.
        val state = if (response[0] == 1.toByte()) CardPresenceState.CardInserted else CardPresenceState.NotPresented


        // Disconnecting swallows late replies, and any other state throws
        // UnexpectedResponseForState.
        return when (current) {
            is DatecsReader.State.WaitingCardStatus -> DatecsReader.State.CardPresentStatus(current.info, current.stats.copy(state), current.configuration, current.transaction, current.transactionConfig, current.payload)


            is DatecsReader.State.FetchingCardPresenceStats -> DatecsReader.State.Configured(current.info, current.stats.copy(state), current.configuration)


            is DatecsReader.State.TransactionFetchingCardState -> DatecsReader.State.TransactionInitializing(current.info, current.stats.copy(state), current.configuration, current.transaction, current.descriptors, current.context, current.command, current.scheduledFailure)


            is DatecsReader.State.Disconnecting -> current

            else -> throw UnexpectedResponseForState(current, response)
        }
    }
    private fun onDeviceCvmRequired(current: ReaderState, command: CroneCommand): ReaderState {
        // Failed CVM notifications leave the state untouched.
        if (command.status != 0) {
            return current
        }

        return when (current) {
            is DatecsReader.State.TransactionInitialized -> DatecsReader.State.TransactionMessageFromReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired,
                current.descriptors,
                current.context)


            is DatecsReader.State.TransactionMessageFromReader -> {
                // If the message is already OnDeviceCVMRequired, the same instance is kept rather
                // than building an equal new state.
                if (current.message != TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired) {
                    DatecsReader.State.TransactionMessageFromReader(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired,
                        current.descriptors,
                        current.context)
                } else {
                    current
                }
            }

            else -> current
        }
    }
    private fun onDisplayText(current: ReaderState, command: CroneCommand): ReaderState {
        // Any non-zero status disconnects, whatever the current state.
        if (command.status != 0) return DatecsReader.State.Disconnecting

        // A finished display moves a "showing" or "switching" state to its settled form. States
        // with no pending display are returned unchanged.
        return when (current) {
            is ConfigurationStarting -> ConfigurationStarted(current.info, current.configurationContext)
            is ConfigurationFailing -> ConfigurationFailed(current.info, current.error)
            is SwitchingToReady -> Ready(current.info, current.stats, current.configuration)
            is SwitchingToWaitingForAmount -> WaitingForAmount(current.info, current.stats, current.configuration)
            is ShowingPaymentCanceledMessage -> PaymentCanceledMessageShown(current.info, current.stats, current.configuration, current.transaction, current.reason)
            is DisplayApprovedMessage -> ShowingApprovedMessage(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.payload)
            is ShowingThankYouMessage -> ThankYouMessageShown(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.payload)
            is SwitchingToUpdating -> UpdateStarted(current.info, current.stats, current.configuration)
            is ShowingGratuityErrorMessage -> if (null != current.failure) TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, current.failure) else GratuityErrorMessageShown(current.info, current.stats, current.configuration, current.transaction, current.requestType, current.error)
            is ShowingWaitingForInstallmentMessage -> if (null == current.failure) WaitingForInstallment(current.info, current.stats, current.configuration, current.transaction, current.options) else TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, current.failure)
            is ShowingRemoveCardMessage -> RemoveCardMessageShown(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.payload)
            else -> current
        }
    }
    /**
     * The request is null when nothing is outstanding. Each matched response appends its raw data
     * to results, so results follow the order of arrival.
     */
    private fun onFetchDescriptorsResponse(current: DatecsDescriptorsFetcherStates, request: CroneCommand?, response: CroneCommand): ReaderState {
        // A response counts only if a request is outstanding and the sequence numbers match.
        // Otherwise the state is returned unchanged, so stale or stray replies never add to the
        // results.
        return if (null == request || request.sequence != response.sequence) current else when (current) {
            is FetchDescriptorsBatch -> FetchDescriptorsBatch(current.info, current.stats, current.configuration, current.transaction, current.commands, current.results.plus(response.rawData()))
            is FetchDescriptorsCanceled -> TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, current.reason)
            else -> current
        }
    }
    /**
     * Same sequence rule as the descriptor fetch. Raw data is appended per matched response.
     */
    private fun onFetchUpdateDescriptorsResponse(current: FetchUpdateDescriptorsBatch, request: CroneCommand?, response: CroneCommand): ReaderState {
        return if (null == request || request.sequence != response.sequence) current else FetchUpdateDescriptorsBatch(current.info, current.configuration, current.commands, current.results.plus(response.rawData()), current.context)
    }
    /**
     * Only TransactionInitializing may receive this response.
     */
    private fun onInitTransaction(current: ReaderState, response: CroneCommand): ReaderState {
        return when (current) {
            is TransactionInitializing -> {
                // Unlike most handlers here, a non-zero status fails only the transaction rather
                // than disconnecting.
                if (response.status != 0) {
                    TransactionInitializationFailed(current.info, current.stats, current.configuration, current.transaction)
                } else {
                    // Initialization succeeded, but a failure was recorded while it was running.
                    // The cancel starts now, with the trailing flag false.
                    if (null != current.scheduledFailure) {
                        TransactionCanceling(current.info, current.stats, current.configuration, current.transaction, current.scheduledFailure, false)
                    } else {
                        TransactionInitialized(current.info, current.stats, current.configuration, current.transaction, current.descriptors, current.context)
                    }
                }
            }
            else -> throw UnexpectedResponseForState(current, response)
        }
    }
    /**
     * An invalid response or a non-zero status disconnects. The four PIN and initialization states
     * all lead to the same confirmed state, carrying the response's raw data as a one-item list.
     */
    private fun onOnlineAuthRequired(current: ReaderState, response: CroneCommand): ReaderState {
        return when {
            !response.isValid() || 0 != response.status -> Disconnecting
            else -> when (current) {
                is TransactionInitialized -> TransactionConfirmedByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.mutate(
                        response.toCvm()
                    ),
                    current.descriptors,
                    response.toPaymentMethod(),
                    listOf(response.rawData()),
                    current.context
                )
                is TransactionMessageFromReader -> TransactionConfirmedByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.mutate(
                        response.toCvm()
                    ),
                    current.descriptors,
                    response.toPaymentMethod(),
                    listOf(response.rawData()),
                    current.context
                )
                is PinEntrance -> TransactionConfirmedByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.mutate(
                        response.toCvm()
                    ),
                    current.descriptors,
                    response.toPaymentMethod(),
                    listOf(response.rawData()),
                    current.context
                )
                is PinEntranceCanceledByReader -> TransactionConfirmedByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.mutate(
                        response.toCvm()
                    ),
                    current.descriptors,
                    response.toPaymentMethod(),
                    listOf(response.rawData()),
                    current.context
                )
                is TransactionCanceling -> {
                    // A pending cancel is kept as it is, so the reader's confirmation does not
                    // move the transaction on while it is being cancelled.
                    current.transaction.mutate(
                        response.toCvm()
                    )
                    current
                }
                else -> throw UnexpectedResponseForState(current, response)
            }
        }
    }
    /**
     * The request is not read. The response is appended to events, and the batch moves to standby.
     */
    private fun onOnlineAuthResponse(current: TransactionAuthBatch, request: CroneCommand?, response: CroneCommand): ReaderState = TransactionAuthBatchStandby(
        current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.commands, current.results, current.events + response
    )
    /**
     * Late completions are ignored once validation has begun. A reader cancel adds a trailing true
     * flag to the auth-required state.
     */
    private fun onOnlinePinCompleted(current: ReaderState, response: CroneCommand): ReaderState {
        return when (current) {
            is OnlinePinEntrance -> TransactionAuthRequired(
                current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, listOf(response.rawData())
            )
            is OnlinePinEntranceCanceledByReader -> TransactionAuthRequired(
                current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, listOf(response.rawData()), true
            )
            is TransactionValidating -> current
            is TransactionValidated -> current
            else -> throw UnexpectedResponseForState(current, response)
        }
    }
    private fun onPinDigitEntered(current: ReaderState, response: CroneCommand): ReaderState {
        return when {
            // Any error status, or a payload that is not exactly one value, drops the connection.
            0 != response.status || 1 != response.size -> Disconnecting
            else -> {
                // The single payload value becomes the new digits count. The state otherwise stays
                // the same, including the app-cancel variants.
                val digits = response[0].toInt()
                when (current) {
                    is PinEntrance -> PinEntrance(
                        current.info, current.stats, current.configuration, current.transaction, digits, current.descriptors, current.context
                    )
                    is OnlinePinEntrance -> OnlinePinEntrance(
                        current.info, current.stats, current.configuration, current.transaction, digits, current.transactionConfig
                    )
                    is PinEntranceCanceledByApp -> PinEntranceCanceledByApp(
                        current.info, current.stats, current.configuration, current.transaction, digits, current.descriptors, current.context
                    )
                    is OnlinePinEntranceCanceledByApp -> OnlinePinEntranceCanceledByApp(
                        current.info, current.stats, current.configuration, current.transaction, digits, current.transactionConfig
                    )
                    else -> throw UnexpectedResponseForState(current, response)
                }
            }
        }
    }
    /**
     * Only PIN entry the reader itself cancelled changes state, keeping the digits typed so far.
     * Every other state ignores this, and an error status disconnects.
     */
    private fun onPinEntranceCanceled(current: ReaderState, response: CroneCommand): ReaderState {
        return when (response.status) {
            0 -> when (current) {
                is PinEntrance -> PinEntranceCanceledByReader(current.info, current.stats, current.configuration, current.transaction, current.digits, current.descriptors, current.context)
                is OnlinePinEntrance -> OnlinePinEntranceCanceledByReader(current.info, current.stats, current.configuration, current.transaction, current.digits, current.transactionConfig)
                is PinEntranceCanceledByApp -> current
                else -> current
            }
            else -> Disconnecting
        }
    }
    /**
     * Each start, including a restart from PinEntrance, resets digits to 0. After the auth batch,
     * PIN entry switches to the online variant.
     */
    private fun onPinEntranceStarted(current: ReaderState, response: CroneCommand): ReaderState {
        return when (response.status) {
            0 -> when (current) {
                is TransactionInitialized -> PinEntrance(
                    current.info, current.stats, current.configuration, current.transaction, 0, current.descriptors, current.context
                )
                is TransactionMessageFromReader -> PinEntrance(
                    current.info, current.stats, current.configuration, current.transaction, 0, current.descriptors, current.context
                )
                is TransactionAuthBatchDone -> OnlinePinEntrance(
                    current.info, current.stats, current.configuration, current.transaction, 0, current.transactionConfig
                )
                is PinEntrance -> PinEntrance(
                    current.info, current.stats, current.configuration, current.transaction, 0, current.descriptors, current.context
                )
                else -> throw UnexpectedResponseForState(current, response)
            }
            else -> Disconnecting
        }
    }
    /**
     * For an app-cancelled PIN, this confirmation returns to PIN entry with the digits kept. For
     * TransactionCanceling, it completes the cancel with the stored reason and flag.
     */
    private fun onTransactionCanceled(current: ReaderState, response: CroneCommand): ReaderState {
        return when (current) {
            is PinEntranceCanceledByApp -> PinEntrance(
                current.info, current.stats, current.configuration, current.transaction, current.digits, current.descriptors, current.context
            )
            is OnlinePinEntranceCanceledByApp -> OnlinePinEntrance(
                current.info, current.stats, current.configuration, current.transaction, current.digits, current.transactionConfig
            )
            is TransactionCanceling -> TransactionCanceled(
                current.info, current.stats, current.configuration, current.transaction, current.reason, current.showFailureMessage
            )
            else -> throw UnexpectedResponseForState(current, response)
        }
    }
    
    /**
     * Both exceptions extend AssertionError, which is an Error, not an Exception, so a catch (e:
     * Exception) does not stop them.
     */
    class UnexpectedActionForState(current: ReaderState, action: Action) : AssertionError("Action $action is not supported in state $current")
    private fun onTransactionCompleted(current: ReaderState, response: CroneCommand): ReaderState {
        return when (current) {
            is DatecsReader.State.TransactionInitialized -> {
                // A completion arriving before PIN entry falls back to Chip as the payment method.
                // The PIN branches below call toPaymentMethod() without a fallback.
                DatecsReader.State.TransactionCanceledByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.markCanceled(),
                    current.descriptors,
                    response.toPaymentMethod(PaymentMethod.Chip),
                    listOf(response.rawData()),
                    current.context
                )
            }
            is DatecsReader.State.TransactionMessageFromReader -> {
                DatecsReader.State.TransactionCanceledByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.markCanceled(),
                    current.descriptors,
                    response.toPaymentMethod(PaymentMethod.Chip),
                    listOf(response.rawData()),
                    current.context
                )
            }
            is DatecsReader.State.PinEntrance -> {
                DatecsReader.State.TransactionCanceledByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.markCanceled(),
                    current.descriptors,
                    response.toPaymentMethod(),
                    listOf(response.rawData()),
                    current.context
                )
            }
            is DatecsReader.State.PinEntranceCanceledByReader -> {
                DatecsReader.State.TransactionCanceledByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.markCanceled(),
                    current.descriptors,
                    response.toPaymentMethod(),
                    listOf(response.rawData()),
                    current.context
                )
            }
            is DatecsReader.State.OnlinePinEntrance -> {
                // Completion after online PIN moves on to validation with the transaction still
                // active. The canceled-by-reader variant below marks it canceled but still
                // validates.
                DatecsReader.State.TransactionValidating(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    listOf(response.rawData()),
                    false
                )
            }
            is DatecsReader.State.OnlinePinEntranceCanceledByReader -> {
                DatecsReader.State.TransactionValidating(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.markCanceled(),
                    current.transactionConfig,
                    listOf(response.rawData()),
                    false
                )
            }
            is DatecsReader.State.TransactionAuthBatchDone -> {
                DatecsReader.State.TransactionValidating(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    listOf(response.rawData()),
                    false
                )
            }
            is DatecsReader.State.TransactionCanceling -> {
                // While a cancel is pending, the completion is only stored in the state. The next
                // step uses it when the cancel finishes.
                DatecsReader.State.TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.reason,
                    current.showFailureMessage,
                    response
                )
            }
            is DatecsReader.State.TransactionCanceled -> {
                // A completion after the cancel finished turns the outcome into a decline, passing
                // null and keeping the original reason.
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.reason,
                    current.showFailureMessage
                )
            }
            is DatecsReader.State.TransactionValidating, is DatecsReader.State.TransactionValidated -> {
                // A repeated completion during or after validation is ignored rather than treated
                // as an error.
                current
            }
            is DatecsReader.State.TransactionAuthRequired -> {
                // A successful completion is not expected while online authorization is pending
                if (response.status == 0) {
                    throw UnexpectedResponseForState(current, response)
                }
                // A non-zero status here means the reader gave up during online authorization. The
                // transaction is marked canceled and the response is kept.
                DatecsReader.State.TransactionAuthCanceled(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.markCanceled(),
                    current.transactionConfig,
                    response
                )
            }
            else -> {
                throw UnexpectedResponseForState(current, response)
            }
        }
    }
    private fun onTryOtherCard(current: ReaderState, command: CroneCommand): ReaderState {
        // A non-zero status is treated as not a request to switch cards, so the state stays as it
        // is.
        if (command.status != 0) {
            return current
        }

        // Only a freshly initialized transaction switches to the use-another-card message. If a
        // reader message is already showing, it stays.
        val next = when (current) {
            is DatecsReader.State.TransactionInitialized -> {
                DatecsReader.State.TransactionMessageFromReader(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    message = TransactionPaymentMessagesManager.MessageType.UseAnotherCard,
                    descriptors = current.descriptors,
                    context = current.context
                )
            }
            else -> {
                current
            }
        }        

        return next
    }
    private fun onTryOtherInterface(current: ReaderState, command: CroneCommand): ReaderState {
        if (command.status != 0) {
            return current
        }

        // Unlike onTryOtherCard, an existing reader message is also replaced, so insert-card
        // overrides whatever message was shown.
        val next = when (current) {
            is DatecsReader.State.TransactionInitialized -> {
                DatecsReader.State.TransactionMessageFromReader(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    message = TransactionPaymentMessagesManager.MessageType.InsertCard,
                    descriptors = current.descriptors,
                    context = current.context
                )
            }
            is DatecsReader.State.TransactionMessageFromReader -> {
                DatecsReader.State.TransactionMessageFromReader(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    message = TransactionPaymentMessagesManager.MessageType.InsertCard,
                    descriptors = current.descriptors,
                    context = current.context
                )
            }
            else -> {
                current
            }
        }        

        return next
    }
    private fun onUpdateBatchResponse(current: DatecsReader.State.UpdateBatching, command: CroneCommand?, response: CroneCommand): ReaderState {
        // Only the response whose sequence matches the outstanding request advances the update.
        // Unmatched responses, or any response when no request is recorded, leave the batch
        // waiting.
        if (command != null && command.sequence == response.sequence) {
            val updateStatus = current.stats.updateStatus

            // Update batching requires the stats to hold an InProgress update. Any other status is
            // an inconsistent state and fails hard.
            if (updateStatus !is DatecsSoftwareUpdater.Status.InProgress) {
                throw AssertionError("Not expected update state [$updateStatus] for current state [$current]")
            }

            // Results grow by one raw response per matched reply. The command list and context are
            // carried over unchanged.
            val newProgress = DatecsSoftwareUpdater.Status.InProgress(
                results = updateStatus.results + response.rawData(), 
                commands = updateStatus.commands, 
                context = updateStatus.context)

            val newStats = current.stats.copy(updateStatus = newProgress)

            // After each reply the reader returns to UpdateBatch, or to TransactionStarted if the
            // update interrupted a transaction, so the next command can be sent.
            return when (val currentTransaction = current.transaction) {
                null -> DatecsReader.State.UpdateBatch(current.info, newStats, current.configuration)
                else -> DatecsReader.State.TransactionStarted(current.info, newStats, current.configuration, currentTransaction)
            }
        }

        return current
    }
    private fun post(action: Action) {
        // Actions are queued on the event loop rather than run inline, so state changes happen one
        // at a time on the loop's thread.
        loop.post { this.action(action) }
    }
    // Batch states consume every response; otherwise the response is dispatched by its command code
    private fun reduce(current: ReaderState, response: Action.Response): ReaderState {
        // Batch states are checked before the validity check below, so they receive every
        // response, even one that fails isValid(), and their handlers decide what to do with it.
        if (current is DatecsReader.State.ConfigurationBatch) {
            return this.onConfigurationResponse(current, response.request, response.response)
        }

        if (current is DatecsReader.State.FetchUpdateDescriptorsBatch) {
            return this.onFetchUpdateDescriptorsResponse(current, response.request, response.response)
        }

        if (current is DatecsDescriptorsFetcherStates) {
            return this.onFetchDescriptorsResponse(current, response.request, response.response)
        }

        if (current is DatecsReader.State.TransactionAuthBatch) {
            return this.onOnlineAuthResponse(current, response.request, response.response)
        }

        if (current is DatecsReader.State.TransactionAuthBatchStandby) {
            return this.onOnlineAuthResponse(current, response.request, response.response)
        }

        if (current is DatecsReader.State.TransactionAuthBatchWaiting) {
            return this.onOnlineAuthResponse(current, response.request, response.response)
        }

        if (current is DatecsReader.State.UpdateBatching) {
            return this.onUpdateBatchResponse(current, response.request, response.response)
        }

        // Outside a batch, one malformed response is enough to start disconnecting, whatever state
        // the reader was in.
        if (!response.response.isValid()) {
            this.logger.d("Not valid command received: ${response.response}")
            return DatecsReader.State.Disconnecting
        }

        return when (response.response.command) {
            COMMAND_DEVICE_INFO -> onDeviceInfo(current, response.response)
            COMMAND_GET_CARD_STATUS -> onCardStatus(current, response.response)
            COMMAND_INIT_TX -> onInitTransaction(current, response.response)
            COMMAND_CANCEL_TX -> onTransactionCanceled(current, response.response)
            COMMAND_CAPTURE_GRATUITY -> onCaptureGratuity(current, response.response)
            COMMAND_ONLINE_AUTH_REQUIRED -> onOnlineAuthRequired(current, response.response)
            COMMAND_TRANSACTION_COMPLETED -> onTransactionCompleted(current, response.response)
            COMMAND_ONLINE_PIN_COMPLETED -> onOnlinePinCompleted(current, response.response)
            COMMAND_PIN_ENTRY_STARTED -> onPinEntranceStarted(current, response.response)
            COMMAND_PIN_ENTRY_CANCELED -> onPinEntranceCanceled(current, response.response)
            COMMAND_PIN_DIGIT_ENTERED -> onPinDigitEntered(current, response.response)
            COMMAND_DISPLAY_TEXT -> onDisplayText(current, response.response)
            COMMAND_CARD_INSERTED -> onCardPresented(current, CardPresenceState.CardInserted)
            COMMAND_CARD_REMOVED -> onCardRemoved(current, response.response)
            COMMAND_CARD_SWIPED -> onCardPresented(current, CardPresenceState.CardSwiped)
            COMMAND_CTLS_CARD_READ -> onCardPresented(current, CardPresenceState.CtlsCardRead)
            COMMAND_DEVICE_CVM_REQUIRED -> onDeviceCvmRequired(current, response.response)
            COMMAND_TRY_OTHER_CARD -> onTryOtherCard(current, response.response)
            COMMAND_TRY_OTHER_INTERFACE -> onTryOtherInterface(current, response.response)
            COMMAND_CHARGING_STARTED -> onChargeStateChanged(current, true)
            COMMAND_CHARGING_STOPPED -> onChargeStateChanged(current, false)
            else -> {
                this.logger.d("Unknown command: ${response.response}")
                current
            }
        }
    }
    /**
     * A connected reader rejects the action by throwing. Otherwise the state is returned
     * unchanged.
     */
    private fun throwIfConnected(current: ReaderState, action: Action): ReaderState {
        if (isConnected(current)) {
            throw UnexpectedActionForState(current, action)
        } else {
            return current
        }
    }
    /**
     * Returns the Boolean produced by action() for every recognised command type. Three
     * accessibility-mode commands are not mapped; they throw AssertionError, so callers must not
     * send them to this reader. Any other type still reaches action(), wrapped in Action.Request,
     * and that result is negated before it is returned.
     */
    override fun command(command: ReaderCommand): Boolean {
        // Only the command's simple class name is logged, never its fields, so amounts, card data
        // and messages carried by the command stay out of the log.
        logger.d("Command: ${command.javaClass.simpleName}")

        // Kotlin's when takes the first matching branch. If one command class extends another
        // listed here, the branch that comes first wins, so reordering branches can change which
        // Action is produced. The grouping comments follow the feature that sends the command, not
        // the type hierarchy; TransactionReaderCommands, for example, is spread across several
        // groups. The accessibility-mode branches throw instead of returning false, so a caller
        // sees an error rather than a plain refusal. The else branch is the only place where the
        // result of action() is inverted: a true from Action.Request becomes false here and the
        // other way round. Moving a command type from else to its own branch therefore flips what
        // the caller receives for it, unless its new branch negates as well.
        return when (command) {
            // Reader manager
            is ManagerReaderCommand.Connect -> action(Action.Connect)
            is ManagerReaderCommand.Disconnect -> action(Action.Disconnect)
            is ManagerReaderCommand.SetReadyState -> action(Action.SetReady(command.message))
            is ManagerReaderCommand.SetWaitingAmount -> action(Action.SetWaitingForAmount(command.message))
            is ManagerReaderCommand.StopTransaction -> action(Action.StopTransaction)
            is ManagerReaderCommand.SetUpdating -> action(Action.SetUpdating(command.message))
            // Reader configurator
            is ReaderConfigurator.Command.SetNotConfigured -> action(Action.SetNotConfiguredState)
            is ReaderConfigurator.Command.Start -> action(Action.ConfigurationStart(command.message, command.context))
            is ReaderConfigurator.Command.Batch -> action(Action.ConfigurationBatch(command.commands, command.context))
            is ReaderConfigurator.Command.BatchResult -> action(Action.ConfigurationBatchResult(command.results, command.context))
            is ReaderConfigurator.Command.FinishCommunication -> action(Action.FinishConfigurationCommand(command.namedCommands, command.softwareUpdate, command.pinByPassSupport))
            is ReaderConfigurator.Command.SetDone -> action(Action.ConfigurationDone(command.configuration))
            is ReaderConfigurator.Command.SetFailed -> action(Action.ConfigurationFailed(command.error, command.message))
            // Update descriptors fetcher
            is DatecsUpdateDescriptorsFetcher.Command.Batch -> action(Action.UpdateDescriptorsBatch(command.context, command.commands))
            is DatecsUpdateDescriptorsFetcher.Command.Done -> action(Action.UpdateDescriptorsDone(command.status))
            is DatecsUpdateDescriptorsFetcher.Command.Failed -> action(Action.UpdateDescriptorsFailed(command.error, command.message))
            // Transaction
            is TransactionReaderCommands.Start -> action(Action.StartTransaction(command.transaction))
            is TransactionReaderCommands.Approved -> action(Action.TransactionApproved(command.id, command.payload))
            // Descriptors fetcher
            is DatecsDescriptorsFetcherCommands.SetBatch -> action(Action.DescriptorFetcherBatch(command.commands))
            is DatecsDescriptorsFetcherCommands.SetHasDescriptors -> action(Action.SetHasDescriptors(command.descriptors))
            is DatecsDescriptorsFetcherCommands.Failed -> action(Action.DescriptorFetcherFailed(command.reason))
            // Gratuity
            is GratuityManager.Command.RequestGratuity -> action(Action.RequestGratuity(command.transaction, command.requestType, command.maxPercentage, command.allowCents, command.command))
            is GratuityManager.Command.SetGratuityValue -> action(Action.SetGratuityValue(command.transaction))
            is GratuityManager.Command.ShowErrorMessage -> action(Action.ShowGratuityErrorMessage(command.transactionId, command.message, command.error))
            is GratuityManager.Command.CancelGratuity -> action(Action.CancelGratuity(command.transactionId, command.reason))
            is GratuityManager.Command.Failed -> action(Action.FailGratuity(command.transactionId, command.reason))
            // Installment
            is InstallmentManager.Command.WaitForInstallment -> action(Action.WaitForInstallment(command.id, command.options, command.message))
            is InstallmentManager.Command.SelectInstallment -> action(Action.SelectInstallment(command.id, command.option))
            is InstallmentManager.Command.SetFinalAmount -> action(Action.SetFinalAmount(command.transaction))
            is InstallmentManager.Command.Failed -> action(Action.FailInstallment(command.transactionId, command.reason))
            // Transaction initializer
            is DatecsTransactionsInitializer.Command.RunCommand -> action(Action.InitTransaction(command.command, command.context))
            is DatecsTransactionsInitializer.Command.RequestAuth -> action(Action.RequestAuth(command.transactionId, command.config, command.response))
            is DatecsTransactionsInitializer.Command.RequestValidation -> action(Action.RequestValidation(command.transactionId, command.config, command.response))
            is DatecsTransactionsInitializer.Command.Failed -> action(Action.InitTransactionFailed(command.reason))
            // Authorizer
            is TransactionAuthorizerReaderCommand.Failed -> action(Action.TransactionAuthorizerFailed(command.id, command.reason))
            is TransactionAuthorizerReaderCommand.Batch -> action(Action.TransactionAuthorizerBatch(command.id, command.commands, command.transactionConfig))
            is TransactionAuthorizerReaderCommand.BatchDone -> action(Action.TransactionAuthorizerBatchDone(command.id))
            is TransactionAuthorizerReaderCommand.RunCommand -> action(Action.TransactionAuthorizerRunCommand(command.id, command.command))
            // Software update
            is DatecsSoftwareUpdater.Command.SetFailed -> action(Action.UpdateSetFailed(command.error))
            is DatecsSoftwareUpdater.Command.SetBatch -> action(Action.UpdateSetBatch)
            is DatecsSoftwareUpdater.Command.SetInProgress -> action(Action.UpdateSetInProgress(command.commands, command.context))
            is DatecsSoftwareUpdater.Command.RunCommand -> action(Action.UpdateRunCommand(command.command))
            is DatecsSoftwareUpdater.Command.SetRebooting -> action(Action.UpdateSetRebooting(command.command))
            is DatecsSoftwareUpdater.Command.Restart -> action(Action.UpdateRestart)
            is DatecsSoftwareUpdater.Command.Reconnect -> action(Action.UpdateReconnect)
            is DatecsSoftwareUpdater.Command.RebootTimeout -> action(Action.UpdateRebootTimeout)
            // Payment messages
            is TransactionPaymentMessagesManager.Command.ContinueTransaction -> action(Action.UpdateTransaction(command.transaction))
            // Validation
            is TransactionValidatorStateReaderCommand.SetValidated -> action(Action.SetTransactionValidated(command.id, command.payload))
            is TransactionValidatorStateReaderCommand.Failed -> action(Action.SetValidationFailed(command.id, command.reason))
            is TransactionValidatorStateReaderCommand.Restart -> action(Action.TransactionValidationRestart(command.transaction, command.failureReason))
            // Remove card
            is RemoveCardCommand.GetCardStatus -> action(Action.GetCardStatus(command.transactionId))
            is RemoveCardCommand.ShowRemoveCardMessage -> action(Action.ShowRemoveCardMessage(command))
            is RemoveCardCommand.SetCardIsRemoved -> action(Action.RemoveCard(command.transactionId))
            // Signature
            is TransactionReaderCommands.RequireSignature -> action(Action.TransactionRequireSignature(command.id, command.message, command.merchantInfo, command.payload))
            is TransactionReaderCommands.SignatureCollected -> action(Action.TransactionSignatureCollected(command.id, command.signature))
            is TransactionSignatureCollectorReaderCommand.Failed -> action(Action.TransactionSignatureFailed(command.transactionId, command.reason))
            // Approved message
            is TransactionApprovedMessageCommand.ShowApprovedMessage -> action(Action.ShowApprovedMessage(command.transactionId, command.message))
            is TransactionApprovedMessageCommand.SetApprovedMessageShown -> action(Action.SetApprovedMessageShown(command.transactionId))
            // Payment canceled message
            is PaymentCanceledMessageCommand.ShowPaymentCanceledMessage -> action(Action.ShowPaymentCanceledMessage(command.transactionId, command.message))
            // Thank you message
            is ThankYouMessageCommand.ShowThankYouMessage -> action(Action.ShowThankYouMessage(command.transactionId, command.message))
            // Complete transaction
            is TransactionReaderCommands.Complete -> action(Action.CompleteTransaction(command.id))
            // Cancel transaction
            is TransactionReaderCommands.Cancel -> action(Action.CancelTransaction(command.id, command.reason))
            is TransactionReaderCommands.RequestAccessibilityMode -> throw AssertionError("Not supported by external readers")
            is TransactionReaderCommands.ConfigureAccessibilityMode -> throw AssertionError("Not supported by external readers")
            is TransactionReaderCommands.CancelAccessibilityModeConfiguration -> throw AssertionError("Not supported by external readers")
            else -> !action(Action.Request(command))
        }
    }
    /**
     * Applies the side effect of moving from old to state: at most one transport command, or one
     * or more posted actions. Many branches skip the command when old is already the same state
     * type, so repeated calls do not resend. Branches without that check, such as the fetching,
     * configuration and message states, send again on every call. A sequence number is used only
     * when a command is actually built.
     */
    internal fun mutate(old: ReaderState, state: ReaderState) {
        when (state) {
            DatecsReader.State.AttachedToTransport -> {
                // Attaching twice would register transportObserver a second time and deliver every
                // transport change twice.
                if (old is DatecsReader.State.AttachedToTransport) throw AssertionError("The state transition is not allowed")

                // Transport state changes are delivered on this class's own loop, not on the
                // caller's thread.
                transport.state.addObserver(transportObserver, loop)
            }
            is DatecsReader.State.UpdateReconnecting,
            is DatecsReader.State.Connecting -> {
                // Connecting and UpdateReconnecting share this rule. Connect is issued only after
                // attachment or after an update has been applied. Any other prior state is treated
                // as a programming error.
                if (old is DatecsReader.State.AttachedToTransport || old is DatecsReader.State.UpdateApplying) {
                    transport.command(Command.Connect(name, peripheral))
                } else {
                    throw  AssertionError("The state transition is not allowed")
                }
            }
            is DatecsReader.State.FetchingBatteryStats ->
                transport.command(
                    Command.Send(
                        ManagerReaderCommand.GetInfo.toCroneCommand(sequence.nextValue())
                    )
                )
            is DatecsReader.State.FetchingCardPresenceStats ->
                transport.command(
                    Command.Send(
                        CommandBuilder(sequence.nextValue(), COMMAND_GET_CARD_STATUS).build()
                    )
                )
            is DatecsReader.State.SwitchingToReady -> {
                // Re-entering this state, even with a different message, does not redraw the
                // display. Only the first entry sends the text.
                when (old) {
                    is DatecsReader.State.SwitchingToReady -> {
                        // Pass
                    }
                    else ->
                        transport.command(
                            Command.Send(
                                CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                                    .data(buildDisplayTextPayload(state.message))
                                    .build()
                            )
                        )
                }
            }
            is DatecsReader.State.SwitchingToWaitingForAmount -> {
                when (old) {
                    is DatecsReader.State.SwitchingToWaitingForAmount -> {
                        // Pass
                    }
                    else ->
                        transport.command(
                            Command.Send(
                                CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                                    .data(buildDisplayTextPayload(state.message))
                                    .build()
                            )
                        )
                }
            }
            is DatecsReader.State.TransactionFetchingCardState -> {
                when (old) {
                    is DatecsReader.State.TransactionFetchingCardState -> {
                        // Pass
                    }
                    else ->
                        transport.command(
                            Command.Send(
                                CommandBuilder(sequence.nextValue(), COMMAND_GET_CARD_STATUS).build()
                            )
                        )
                }
            }
            is DatecsReader.State.ConfigurationStarting ->
                transport.command(
                    Command.Send(
                        CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build()
                    )
                )
            is DatecsReader.State.ConfigurationFailing ->
                transport.command(
                    Command.Send(
                        CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build()
                    )
                )
            is DatecsReader.State.SignatureCollecting ->
                transport.command(
                    Command.Send(
                        CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build()
                    )
                )
            is DatecsReader.State.WaitingForGratuity -> {
                // A gratuity state without a prepared command is unsupported for this reader and
                // fails with an AssertionError instead of sending nothing.
                when (old) {
                    is DatecsReader.State.WaitingForGratuity -> {
                        // Pass
                    }
                    else ->
                        transport.command(
                            Command.Send(
                                state.command ?: throw AssertionError("In app tipping not implemented for reader")
                            )
                        )
                }
            }
            is DatecsReader.State.CancelingGratuity -> {
                when (old) {
                    is DatecsReader.State.CancelingGratuity -> {
                        // Pass
                    }
                    else ->
                        transport.command(
                            Command.Send(
                                CommandBuilder(sequence.nextValue(), COMMAND_CANCEL_GRATUITY).build()
                            )
                        )
                }
            }
            is DatecsReader.State.ShowingGratuityErrorMessage -> {
                when (old) {
                    is DatecsReader.State.ShowingGratuityErrorMessage -> {
                        // Pass
                    }
                    else ->
                        transport.command(
                            Command.Send(
                                CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                                    .data(buildDisplayTextPayload(state.message))
                                    .build()
                            )
                        )
                }
            }
            is DatecsReader.State.ShowingWaitingForInstallmentMessage -> {
                when (old) {
                    is DatecsReader.State.ShowingWaitingForInstallmentMessage -> {
                        // Pass
                    }
                    else ->
                        transport.command(
                            Command.Send(
                                CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                                    .data(buildDisplayTextPayload(state.message))
                                    .build()
                            )
                        )
                }
            }
            is DatecsReader.State.TransactionInitializing -> {
               // The prepared command is sent as is, without taking a sequence number from this
               // class.
               when (old) {
                   is DatecsReader.State.TransactionInitializing -> {
                       // Pass
                   }
                   else ->
                       transport.command(Command.Send(state.command))
               }
            }
            is DatecsReader.State.TransactionAuthBatchWaiting -> {
                // The batch command gets a fresh sequence number when it is converted, once per
                // entry into this state.
                when (old) {
                    is DatecsReader.State.TransactionAuthBatchWaiting -> {
                        // Pass
                    }
                    else ->
                        transport.command(
                            Command.Send(state.command.toCroneCommand(sequence.nextValue()))
                        )
                }
            }
            is DatecsReader.State.PinEntranceCanceledByApp,
            is DatecsReader.State.OnlinePinEntranceCanceledByApp -> {
                // The cancel is sent once on entry, with a fresh sequence number.
                when (old) {
                    is DatecsReader.State.PinEntranceCanceledByApp,
                    is DatecsReader.State.OnlinePinEntranceCanceledByApp -> {
                        // Pass
                    }
                    else ->
                        transport.command(Command.Send(CommandBuilder(sequence.nextValue(), COMMAND_CANCEL_TX).build()))
                }
            }
            is DatecsReader.State.WaitingCardStatus -> {
                when (old) {
                    is DatecsReader.State.WaitingCardStatus -> {
                        // Pass
                    }
                    else ->
                        transport.command(Command.Send(CommandBuilder(sequence.nextValue(), COMMAND_GET_CARD_STATUS).build()))
                }
            }
            is DatecsReader.State.ShowingRemoveCardMessage -> {
                when (old) {
                    is DatecsReader.State.ShowingRemoveCardMessage -> {
                        // Pass
                    }
                    else ->
                        transport.command(
                            Command.Send(state.command.toCroneCommand(sequence.nextValue())))
                }
            }
            is DatecsReader.State.DisplayApprovedMessage ->
                transport.command(
                    Command.Send(
                        CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build()
                    )
                )
            is DatecsReader.State.ShowingPaymentCanceledMessage -> {
                transport.command(
                    Command.Send(
                        CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build()
                    )
                )
            }
            is DatecsReader.State.ShowingThankYouMessage -> {
                transport.command(
                    Command.Send(
                        CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build()
                    )
                )
            }
            is DatecsReader.State.TransactionAuthBatchDone -> {
                // Events collected in either auth batch state are replayed in order, with no cla.
                // A Done reached from any other state posts nothing.
                if (old is DatecsReader.State.TransactionAuthBatch) {
                    old.events.map { Action.Response(null, it) }.forEach { post(it) }
                } else if (old is DatecsReader.State.TransactionAuthBatchStandby) {
                    old.events.map { Action.Response(null, it) }.forEach { post(it) }
                }
            }
            is DatecsReader.State.TransactionCanceling -> {
                when (old) {
                    is DatecsReader.State.TransactionCanceling -> {
                        // Pass
                    }
                    else ->
                        transport.command(
                            Command.Send(
                                CommandBuilder(sequence.nextValue(), COMMAND_CANCEL_TX).build()
                            )
                        )
                }
            }
            is DatecsReader.State.TransactionCanceled -> {
                // A completion event is posted only when the previous state was
                // TransactionCanceling and it carried a non-null event. Otherwise the cancel
                // completes silently.
                val event = (old as? DatecsReader.State.TransactionCanceling)?.completeEvent
                if (event != null) {
                    post(Action.Response(null, event))
                }
            }
            is DatecsReader.State.SwitchingToUpdating -> {
                when (old) {
                    is DatecsReader.State.SwitchingToUpdating -> {
                        // Pass
                    }
                    else ->
                        transport.command(
                            Command.Send(
                                CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                                    .data(buildDisplayTextPayload(state.message))
                                    .build()
                            )
                        )
                }
            }
            is DatecsReader.State.UpdateBatching -> {
                when (old) {
                    is DatecsReader.State.UpdateBatching -> {
                        // Pass
                    }
                    else ->
                        transport.command(
                            Command.Send(
                                state.command.toCroneCommand(sequence.nextValue())
                            )
                        )
                }
            }
            is DatecsReader.State.UpdateRebooting ->
                when (old) {
                    is DatecsReader.State.UpdateRebooting -> {
                        // Pass
                    }
                    else ->
                        transport.command(
                            Command.Send(
                                state.command.toCroneCommand(sequence.nextValue())
                            )
                        )
                }
            is DatecsReader.State.TransactionCompletedDetachedFromReader ->
                when (old) {
                    is DatecsReader.State.TransactionCompletedDetachedFromReader -> {
                        // Pass
                    }
                    else ->
                        post(Action.TransportDisconnected)
                }
            is DatecsReader.State.TransactionFailedDetachedFromReader ->
                when (old) {
                    is DatecsReader.State.TransactionFailedDetachedFromReader -> {
                        // Pass
                    }
                    else ->
                        post(Action.TransportDisconnected)
                }
            is ReaderState.Disconnecting ->
                transport.command(Command.Disconnect)
            is ReaderState.Disconnected,
            is ReaderState.Invalid -> {
                // Both terminal states detach the observer, so later transport changes no longer
                // reach this reader. Attaching again is needed to observe it.
                transport.state.removeObserver(transportObserver)
            }
        }
    }
    // Dispatches each action to its own reducer
    internal fun reduce(current: ReaderState, action: Action): ReaderState =
        when (action) {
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
            is Action.CancelGratuity -> reduce(current, action)
            is Action.FailGratuity -> reduce(current, action)
            is Action.SetGratuityValue -> reduce(current, action)
            is Action.ShowGratuityErrorMessage -> reduce(current, action)
            is Action.FailInstallment -> reduce(current, action)
            is Action.WaitForInstallment -> reduce(current, action)
            is Action.SelectInstallment -> reduce(current, action)
            is Action.SetFinalAmount -> reduce(current, action)
            is Action.InitTransaction -> reduce(current, action)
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
    /**
     * While in standby, every response is queued in events without matching it to a command, and
     * the state stays standby.
     */
    private fun onOnlineAuthResponse(
        current: DatecsReader.State.TransactionAuthBatchStandby, command: CroneCommand?,
        response: CroneCommand
    ) = DatecsReader.State.TransactionAuthBatchStandby(
        info = current.info,
        stats = current.stats,
        configuration = current.configuration,
        transaction = current.transaction,
        transactionConfig = current.transactionConfig,
        commands = current.commands,
        results = current.results,
        events = current.events + response
    )
    /**
     * A response counts as the reply only when a command is pending and its sequence matches the
     * response's sequence. Anything else is kept as an unsolicited event, and the same command is
     * still awaited.
     */
    private fun onOnlineAuthResponse(
        current: DatecsReader.State.TransactionAuthBatchWaiting,
        command: CroneCommand?,
        response: CroneCommand
    ) = if (command != null && command.sequence == response.sequence) {
        // On a sequence match, the raw reply is appended to results in command order, and events
        // are left untouched.
        DatecsReader.State.TransactionAuthBatch(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            commands = current.commands,
            results = current.results + response.rawData(),
            events = current.events
        )
    } else {
        // On a null command or a sequence mismatch, the response goes to events, and results and
        // command are carried over unchanged, so results hold only matched replies.
        DatecsReader.State.TransactionAuthBatchWaiting(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            commands = current.commands,
            results = current.results,
            events = current.events + response,
            command = current.command
        )
    }
    /**
     * Connect only starts from Initial or Disconnected. In any other state a repeated Connect is a
     * no-op.
     */
    private fun reduce(current: ReaderState, connect: Action.Connect) =
        when (current) {
            // Initial connection
            is ReaderState.Initial -> DatecsReader.State.AttachedToTransport
            // Try to reconnect
            is ReaderState.Disconnected -> DatecsReader.State.AttachedToTransport
            else -> current
        }
    /**
     * A reconnect after an update also lands in Unknown. Unknown is the only state in which
     * GetInfo is sent, so the reader is queried again.
     */
    private fun reduce(current: ReaderState, ready: Action.TransportReady) =
        when (current) {
            // Connected, state of the reader is not known yet
            is ReaderState.Connecting -> DatecsReader.State.Unknown
            is DatecsReader.State.UpdateReconnecting -> DatecsReader.State.Unknown
            else -> current
        }
    /**
     * In the transaction states below, losing the transport keeps all transaction data and sets
     * transportInvalid to true instead of dropping to Disconnected, so the outcome of an in-flight
     * transaction is not lost. Any state not listed goes to Disconnected.
     */
    private fun reduce(current: ReaderState, disconnected: Action.TransportDisconnected) =
        when {
            // We've lost connection while rebooting...
            current is UpdateReaderStates.Rebooting -> DatecsReader.State.UpdateApplying(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration
            )

            // We've lost connection while initiating connection...
            current is DatecsReader.State.AttachedToTransport -> DatecsReader.State.Connecting

            // We've lost connection waiting for our response
            current is DatecsReader.State.TransactionValidating -> DatecsReader.State.TransactionValidating(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                response = current.response,
                isDetachedFromReader = true
            )

            // We've lost connection waiting for our vendor message
            current is DatecsReader.State.TransactionValidated -> DatecsReader.State.TransactionValidated(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload,
                isDetachedFromReader = true
            )

            // We've lost connection waiting for our vendor message
            current is DatecsReader.State.SignatureCollected -> DatecsReader.State.SignatureCollected(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                merchantInfo = current.merchantInfo,
                payload = current.payload,
                signature = current.signature,
                isDetachedFromReader = true
            )

            // We've lost connection waiting for user to remove a card,
            // but we don't need to wait, so let's move to completed state
            current is DatecsReader.State.TransactionApproved -> DatecsReader.State.TransactionCompletedDetachedFromReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload
            )

            else -> DatecsReader.State.Disconnected
        }
    /**
     * Disconnect is idempotent: it returns current when already Disconnected or Disconnecting.
     */
    private fun reduce(current: ReaderState, disconnect: Action.Disconnect) =
        when (current) {
            is ReaderState.Disconnected -> current
            is ReaderState.Disconnecting -> current
            else -> DatecsReader.State.Disconnecting
        }
    /**
     * Sending is a side effect, and the state is always returned unchanged; later actions drive
     * the transition. A command is sent only in the state that expects it. Otherwise it is dropped
     * with a debug log, not queued.
     */
    private fun reduce(current: ReaderState, request: Action.Request): ReaderState {
        // This is a statement when, so a command type not listed here is ignored without any log.
        when (val cmd = request.command) {
            is ManagerReaderCommand.GetInfo -> when (current) {
                is ReaderState.Unknown -> doSend(cmd)
                else -> logger.d("Command: ${cmd::class.java.simpleName} was dropped. Condition is not met.")
            }

            is ReaderConfigurator.Command.BatchCommand -> when (current) {
                is DatecsReader.State.ConfigurationBatch -> doSend(cmd)
                else -> logger.d("Command: ${cmd::class.java.simpleName} was dropped. Condition is not met.")
            }

            is DatecsUpdateDescriptorsFetcher.Command.RunCommand -> when (current) {
                is DatecsReader.State.FetchUpdateDescriptorsBatch -> doSend(cmd)
                else -> logger.d("Command: ${cmd::class.java.simpleName} was dropped. Condition is not met.")
            }

            is DatecsDescriptorsFetcherCommands.RunCommand -> when (current) {
                is DatecsReader.State.FetchDescriptorsBatch -> doSend(cmd)
                else -> logger.d("Command: ${cmd::class.java.simpleName} was dropped. Condition is not met.")
            }
        }
        return current
    }
    /**
     * Any timeout tears the connection down, except in Disconnected or Rebooting, so a reply
     * missed during a reboot does not abort the update flow.
     */
    private fun reduce(current: ReaderState, timeout: Action.CommandTimeout) =
        when (current) {
            is ReaderState.Disconnected -> current
            is UpdateReaderStates.Rebooting -> current
            else -> DatecsReader.State.Disconnecting
        }
    /**
     * This follows the same rule as a timeout: a failed send forces Disconnecting, except in
     * Disconnected or Rebooting.
     */
    private fun reduce(current: ReaderState, sent: Action.CommandNotSent) =
        when (current) {
            is ReaderState.Disconnected -> current
            is UpdateReaderStates.Rebooting -> current
            else -> DatecsReader.State.Disconnecting
        }
    /**
     * Configuration can only start from NotConfigured. A start in any other state is ignored.
     */
    private fun reduce(current: ReaderState, start: Action.ConfigurationStart) =
        when (current) {
            is DatecsReader.State.NotConfigured -> DatecsReader.State.ConfigurationStarting(
                current.info,
                message = start.message,
                configurationContext = start.context
            )

            else -> current
        }
    /**
     * A batch may start from ConfigurationStarted for the first batch, or from ConfigurationResult
     * for the next one. Results are reset to empty each time, so replies never carry over between
     * batches.
     */
    private fun reduce(current: ReaderState, batch: Action.ConfigurationBatch) =
        when (current) {
            is DatecsReader.State.ConfigurationStarted -> DatecsReader.State.ConfigurationBatch(
                current.info,
                configurationContext = current.configurationContext,
                commands = batch.commands,
                results = listOf(),
                context = batch.context
            )

            is DatecsReader.State.ConfigurationResult -> DatecsReader.State.ConfigurationBatch(
                current.info,
                configurationContext = current.configurationContext,
                commands = batch.commands,
                results = listOf(),
                context = batch.context
            )

            else -> current
        }
    /**
     * Here a result outside ConfigurationBatch goes to throwIfConnected with the action, unlike
     * most reducers, which return current.
     */
    private fun reduce(current: ReaderState, result: Action.ConfigurationBatchResult) =
        when (current) {
            is DatecsReader.State.ConfigurationBatch -> DatecsReader.State.ConfigurationResult(
                current.info,
                configurationContext = current.configurationContext,
                results = result.result,
                context = result.context
            )

            else -> throwIfConnected(current, result)
        }
    /**
     * Only a ConfigurationResult can finish. The action's pinByPassSupport becomes the state's
     * pinByPassSupported.
     */
    private fun reduce(current: ReaderState, command: Action.FinishConfigurationCommand) =
        when (current) {
            is DatecsReader.State.ConfigurationResult -> DatecsReader.State.ConfigurationCommunicationFinished(
                current.info,
                namedCommands = command.namedCommands,
                softwareUpdate = command.softwareUpdate,
                pinByPassSupport = command.pinByPassSupport
            )

            else -> current
        }
    /**
     * All four active configuration states fail the same way. In any other state the failure is
     * ignored and current is returned.
     */
    private fun reduce(current: ReaderState, failed: Action.ConfigurationFailed) =
        when (current) {
            is DatecsReader.State.ConfigurationStarted -> {
                DatecsReader.State.ConfigurationFailing(current.info, failed.error, failed.message)
            }

            is DatecsReader.State.ConfigurationBatch -> {
                DatecsReader.State.ConfigurationFailing(current.info, failed.error, failed.message)
            }

            is DatecsReader.State.ConfigurationCommunicationFinished -> {
                DatecsReader.State.ConfigurationFailing(current.info, failed.error, failed.message)
            }

            is DatecsReader.State.ConfigurationResult -> {
                DatecsReader.State.ConfigurationFailing(current.info, failed.error, failed.message)
            }

            else -> current
        }
    /**
     * Done is accepted straight from ConfigurationStarted as well, so a configuration with no
     * batches still moves on to fetching update descriptors.
     */
    private fun reduce(current: ReaderState, done: Action.ConfigurationDone) =
        when (current) {
            is DatecsReader.State.ConfigurationCommunicationFinished -> DatecsReader.State.FetchUpdateDescriptors(
                current.info,
                done.configuration
            )

            is DatecsReader.State.ConfigurationStarted -> DatecsReader.State.FetchUpdateDescriptors(
                current.info,
                done.configuration
            )

            else -> current
        }
    /**
     * Only ConfigurationFailed goes back to NotConfigured. That is the one state
     * ConfigurationStart accepts, so configuration can be retried from there.
     */
    private fun reduce(current: ReaderState, state: Action.SetNotConfiguredState) =
        when (current) {
            is DatecsReader.State.ConfigurationFailed -> DatecsReader.State.NotConfigured(current.info)
            else -> throwIfConnected(current, state)
        }
    /**
     * This applies in every state, including Disconnected, with no guard.
     */
    private fun reduce(current: ReaderState, transport: Action.InvalidTransport) =
        DatecsReader.State.Invalid
    /**
     * The batch starts with an empty result list.
     */
    private fun reduce(current: ReaderState, batch: Action.UpdateDescriptorsBatch): ReaderState = when(current) {
        is State.FetchUpdateDescriptors -> State.FetchUpdateDescriptorsBatch(current.info, current.configuration, batch.commands, emptyList(), batch.context)
        else -> throwIfConnected(current, batch)
    }
    /**
     * The done status is recorded as the battery percentage, whether or not a batch was started
     * first.
     */
    private fun reduce(current: ReaderState, done: Action.UpdateDescriptorsDone): ReaderState = when(current) {
        is State.FetchUpdateDescriptors -> State.FetchingBatteryStats(current.info, current.configuration, CardReaderStats.create(updateStatus = done.status))
        is State.FetchUpdateDescriptorsBatch -> State.FetchingBatteryStats(current.info, current.configuration, CardReaderStats.create(updateStatus = done.status))
        else -> throwIfConnected(current, done)
    }
    private fun reduce(current: ReaderState, failed: Action.UpdateDescriptorsFailed): ReaderState = when(current) {
        is State.FetchUpdateDescriptors -> State.ConfigurationFailing(current.info, failed.error, failed.message)
        is State.FetchUpdateDescriptorsBatch -> State.ConfigurationFailing(current.info, failed.error, failed.message)
        else -> throwIfConnected(current, failed)
    }
    /**
     * While an update batch is running, the state stays UpdateBatching with its pending command
     * and only picks up the transaction; the other update states give way to TransactionStarted.
     */
    private fun reduce(current: ReaderState, transaction: Action.StartTransaction): ReaderState = when(current) {
        is State.Ready -> State.TransactionStarted(current.info, current.stats, current.configuration, transaction.transaction)
        is State.WaitingForAmount -> State.TransactionStarted(current.info, current.stats, current.configuration, transaction.transaction)
        is State.UpdateStarted -> State.TransactionStarted(current.info, current.stats, current.configuration, transaction.transaction)
        is State.UpdateFailed -> State.TransactionStarted(current.info, current.stats, current.configuration, transaction.transaction)
        is State.UpdateBatch -> State.TransactionStarted(current.info, current.stats, current.configuration, transaction.transaction)
        is State.UpdateBatching -> State.UpdateBatching(current.info, current.stats, current.configuration, current.command, transaction.transaction)
        else -> throwIfConnected(current, transaction)
    }
    /**
     * The batch starts with an empty result list and keeps the transaction that reached its final
     * amount.
     */
    private fun reduce(current: ReaderState, batch: Action.DescriptorFetcherBatch): ReaderState = when(current) {
        is State.HasFinalAmount -> DatecsReader.State.FetchDescriptorsBatch(current.info, current.stats, current.configuration, current.transaction, batch.commands, emptyList())
        else -> throwIfConnected(current, batch)
    }
    private fun reduce(current: ReaderState, failed: Action.DescriptorFetcherFailed): ReaderState = when(current) {
        is State.HasFinalAmount -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, failed.reason)
        else -> throwIfConnected(current, failed)
    }
    /**
     * A cancellation that lands before the descriptors arrive wins: the fetched descriptors are
     * dropped and the stored cancel reason declines the transaction.
     */
    private fun reduce(current: ReaderState, descriptors: Action.SetHasDescriptors): ReaderState = when(current) {
        is State.FetchDescriptorsCanceled -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, current.reason)
        is State.FetchDescriptorsBatch -> State.HasDescriptors(current.info, current.stats, current.configuration, current.transaction, descriptors.descriptors)
        else -> throwIfConnected(current, descriptors)
    }
    // Requests for another transaction leave the state unchanged
    private fun reduce(current: ReaderState, gratuity: Action.RequestGratuity): ReaderState = when {
        // Any state that carries no transaction is also returned as is, so this check must stay
        // ahead of the type branches below.
        current !is TransactionReaderStates || current.transaction.id != gratuity.transaction.id -> current
        // A new sequence number is drawn each time WaitingForGratuity is entered, including
        // re-entry from the error message state below.
        current is State.TransactionStarted -> State.WaitingForGratuity(
            current.info, current.stats, current.configuration,
            gratuity.transaction, gratuity.requestType,
            gratuity.maxPercentage, gratuity.allowCents,
            gratuity.command.toCroneCommand(sequence.nextValue())
        )
        current is State.GratuityErrorMessageShown -> State.WaitingForGratuity(
            current.info, current.stats, current.configuration,
            gratuity.transaction, gratuity.requestType,
            gratuity.maxPercentage, gratuity.allowCents,
            gratuity.command.toCroneCommand(sequence.nextValue())
        )
        // A gratuity request arriving after the transaction was declined, failed or completed is
        // absorbed here rather than treated as out of order.
        current is State.TransactionDeclined
        || current is TransactionReaderStates.Failing
        || current is TransactionReaderStates.Completed -> current
        else -> throwIfConnected(current, gratuity)
    }
    /**
     * Cancellation must match both the state and the transaction id; a mismatch goes to
     * throwIfConnected, unlike RequestGratuity, which ignores it. A gratuity requested in app
     * declines the transaction at once; otherwise the state moves to CancelingGratuity with the
     * original request type and limits.
     */
    private fun reduce(current: ReaderState, gratuity: Action.CancelGratuity): ReaderState = when {
        current !is State.CancelGratuityRequested
        || current.transaction.id != gratuity.id
        -> throwIfConnected(current, gratuity)
        (current.transaction.gratuity as? GratuityInfo.Requested)?.inApp == true -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, gratuity.reason)
        else -> State.CancelingGratuity(
            current.info, current.stats, current.configuration, current.transaction, current.requestType,
            current.maxPercentage, current.allowCents, gratuity.reason
        )
    }
    private fun reduce(current: ReaderState, gratuity: Action.FailGratuity): ReaderState = when {
        // Gratuity failure declines from either the started or the provided state, and only when
        // the transaction id matches.
        current is State.TransactionStarted && current.transaction.id == gratuity.id -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, gratuity.reason)
        current is State.GratuityProvided && current.transaction.id == gratuity.id -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, gratuity.reason)
        else -> throwIfConnected(current, gratuity)
    }
    private fun reduce(current: ReaderState, value: Action.SetGratuityValue): ReaderState = when {
        current is State.TransactionStarted && current.transaction.id == value.transaction.id -> State.HasGratuityValue(current.info, current.stats, current.configuration, value.transaction)
        current is State.GratuityProvided && current.transaction.id == value.transaction.id -> State.HasGratuityValue(current.info, current.stats, current.configuration, value.transaction)
        else -> throwIfConnected(current, value)
    }
    private fun reduce(current: ReaderState, message: Action.ShowGratuityErrorMessage): ReaderState = when {
        current is State.GratuityProvided && current.transaction.id == message.id -> {
            State.ShowingGratuityErrorMessage(current.info, current.stats, current.configuration, current.transaction, current.requestType, current.maxPercentage, current.allowCents, message.error, message.message)
        }
        else -> throwIfConnected(current, message)
    }
    private fun reduce(current: ReaderState, installment: Action.FailInstallment): ReaderState = when {
        current is State.HasGratuityValue && current.transaction.id == installment.id -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, installment.reason)
        current is State.WaitingForInstallment && current.transaction.id == installment.id -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, installment.reason)
        else -> throwIfConnected(current, installment)
    }
    private fun reduce(current: ReaderState, installment: Action.WaitForInstallment): ReaderState = when {
        current is State.HasGratuityValue && current.transaction.id == installment.id -> {
            State.ShowingWaitingForInstallmentMessage(
                current.info, current.stats, current.configuration, current.transaction,
                installment.options, installment.message, null
            )
        }
        else -> throwIfConnected(current, installment)
    }
    private fun reduce(current: ReaderState, installment: Action.SelectInstallment): ReaderState = when {
        current is State.WaitingForInstallment && current.transaction.id == installment.id -> State.InstallmentSelected(current.info, current.stats, current.configuration, current.transaction, installment.option)
        else -> throwIfConnected(current, installment)
    }
    /**
     * The final amount is taken from the action's transaction, which replaces the one held in the
     * current state.
     */
    private fun reduce(current: ReaderState, amount: Action.SetFinalAmount): ReaderState = when {
        current is State.HasGratuityValue && current.transaction.id == amount.transaction.id -> State.HasFinalAmount(current.info, current.stats, current.configuration, amount.transaction)
        current is State.InstallmentSelected && current.transaction.id == amount.transaction.id -> State.HasFinalAmount(current.info, current.stats, current.configuration, amount.transaction)
        else -> throwIfConnected(current, amount)
    }
    /**
     * A sequence number is drawn only when descriptors are present; any other state goes to
     * throwIfConnected without consuming one.
     */
    private fun reduce(current: ReaderState, transaction: Action.InitTransaction): ReaderState = when(current) {
        is State.HasDescriptors -> State.TransactionFetchingCardState(current.info, current.stats, current.configuration, current.transaction, current.descriptors, transaction.context, transaction.command.toCroneCommand(sequence.nextValue()))
        else -> throwIfConnected(current, transaction)
    }
    private fun reduce(current: ReaderState, auth: Action.RequestAuth): ReaderState = when {
        current is State.TransactionConfirmedByReader && current.transaction.id == auth.id -> State.TransactionAuthRequired(current.info, current.stats, current.configuration, current.transaction, auth.config, auth.response)
        else -> throwIfConnected(current, auth)
    }
    private fun reduce(current: ReaderState, validation: Action.RequestValidation): ReaderState = when {
        current is State.TransactionCanceledByReader && current.transaction.id == validation.id -> State.TransactionValidating(current.info, current.stats, current.configuration, current.transaction, validation.config, validation.response, false)
        else -> throwIfConnected(current, validation)
    }
    /**
     * Failure is accepted both before and after the reader reported init failure; both end in a
     * decline with the action's reason.
     */
    private fun reduce(current: ReaderState, failed: Action.InitTransactionFailed): ReaderState = when(current) {
        is State.HasDescriptors -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, failed.reason)
        is State.TransactionInitializationFailed -> State.TransactionDeclined(current.info, current.stats,  current.configuration, current.transaction, null, failed.reason)
        else -> throwIfConnected(current, failed)
    }
    /**
     * Unlike most reducers here, a batch in an unexpected state or for another transaction id is
     * dropped and the current state returned, so it never reaches throwIfConnected.
     */
    private fun reduce(current: ReaderState, batch: Action.TransactionAuthorizerBatch): ReaderState = when {
        // After auth was canceled the batch commands are not run; the canceled event's raw data
        // becomes the only response passed on to validation.
        current is State.TransactionAuthCanceled && current.transaction.id == batch.id -> State.TransactionValidating(current.info, current.stats, current.configuration, current.transaction, batch.transactionConfig, listOf(current.event.rawData()), false)
        current is State.TransactionAuthRequired && current.transaction.id == batch.id -> State.TransactionAuthBatch(current.info, current.stats, current.configuration, current.transaction, batch.transactionConfig, batch.commands, emptyList(), emptyList())
        else -> current
    }
    /**
     * A fresh batch and one on standby both move to waiting on the given command; commands,
     * results and events carry over unchanged.
     */
    private fun reduce(current: ReaderState, command: Action.TransactionAuthorizerRunCommand): ReaderState = when (current) {
        is State.TransactionAuthBatch -> State.TransactionAuthBatchWaiting(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.commands, current.results, current.events, command.command)
        is State.TransactionAuthBatchStandby -> State.TransactionAuthBatchWaiting(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.commands, current.results, current.events, command.command)
        else -> throwIfConnected(current, command)
    }
    // Like every reduce overload here, this returns the current state object unchanged when the
    // state type or the transaction id does not match, so late actions from an earlier transaction
    // are dropped.
    private fun reduce(current: ReaderState, failed: Action.TransactionAuthorizerFailed): ReaderState {
        var newState = current

        if (current is TransactionAuthorizerState) {

            if (current.transaction.id == failed.id) {
                newState = when {
                    // a stopped auth request or a canceled auth ends in a decline
                    current is TransactionAuthRequired && current.isTxStopped ||
                    current is TransactionAuthCanceled -> {
                        TransactionDeclined(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.transactionConfig,
                                failed.reason
                        )
                    }
                    else -> {
                        // Every other authorizer state ends up canceling, with the failure reason
                        // from the action. transactionConfig is not carried into
                        // TransactionCanceling.
                        TransactionCanceling(current.info, current.stats, current.configuration, current.transaction, failed.reason, true, null)
                    }
                }
            }
        }

        return newState
    }
    // Batch completion is taken only from TransactionAuthBatch or TransactionAuthBatchStandby. A
    // repeated done event leaves TransactionAuthBatchDone as it is.
    private fun reduce(current: ReaderState, done: Action.TransactionAuthorizerBatchDone): ReaderState {
        var newState = current

        when (current) {
            is TransactionAuthBatch -> {
                newState = TransactionAuthBatchDone(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig)
            }
            is TransactionAuthBatchStandby -> {
                newState = TransactionAuthBatchDone(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig)
            }
            is OnlinePinEntrance, is TransactionAuthBatchDone -> {
                // the done event is ignored in these states
            }
            else -> {
                // Unexpected states are handed to throwIfConnected. No transaction id is checked
                // in this reducer.
                newState = throwIfConnected(current, done)
            }
        }

        return newState
    }
    // A card status request is taken only once the approved message has been shown.
    private fun reduce(current: ReaderState, status: Action.GetCardStatus): ReaderState {
        var newState = current

        if (current is ApprovedMessageShown) {
            if (current.transaction.id == status.transactionId) {
                newState = WaitingCardStatus(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            }
        }

        return newState
    }
    private fun reduce(current: ReaderState, message: Action.ShowRemoveCardMessage): ReaderState {
        var newState = current

        // The transaction id to match sits inside message.command, and the whole command is stored
        // in the new state.
        if (current is RemoveCardState.CardStatus) {
            if (current.transaction.id == message.command.transactionId) {
                newState = ShowingRemoveCardMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload,
                        message.command
                )
            }
        }

        return newState
    }
    // The card can be removed after the approved message, while its presence is being reported, or
    // after the remove-card message. Any of the three leads to CardIsRemoved with the same fields.
    private fun reduce(current: ReaderState, card: Action.RemoveCard): ReaderState {
        var newState = current

        if (current is CardPresentStatus) {
            if (current.transaction.id == card.transactionId) {
                newState = CardIsRemoved(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            }
        } else if (current is ApprovedMessageShown) {
            if (current.transaction.id == card.transactionId) {
                newState = CardIsRemoved(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            }
        } else if (current is RemoveCardMessageShown) {
            if (current.transaction.id == card.transactionId) {
                newState = CardIsRemoved(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            }
        }

        return newState
    }
    // The approved message can be displayed from any Approved state of the same transaction.
    private fun reduce(current: ReaderState, message: Action.ShowApprovedMessage): ReaderState {
        var newState = current

        if (current is TransactionReaderStates.Approved) {
            if (current.transaction.id == message.transactionId) {
                newState = DisplayApprovedMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload,
                        message.message
                )
            }
        }

        return newState
    }
    // ShowingApprovedMessage is checked first and returns early. Both paths build the same
    // ApprovedMessageShown from the current fields, so the order does not change the result. A
    // plain Approved state can also jump straight to ApprovedMessageShown without the display
    // step.
    private fun reduce(current: ReaderState, shown: Action.SetApprovedMessageShown): ReaderState {
        var newState = current

        if (current is ShowingApprovedMessage) {
            if (current.transaction.id == shown.transactionId) {
                newState = ApprovedMessageShown(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
                return newState
            }
        }

        if (current is TransactionReaderStates.Approved) {
            if (current.transaction.id == shown.transactionId) {
                newState = ApprovedMessageShown(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            }
        }

        return newState
    }
    // Unlike the other reducers, this one does not compare transaction ids. Any
    // TransactionValidated moves to SignatureCollecting, taking merchantInfo, payload and message
    // from the action.
    private fun reduce(current: ReaderState, signature: Action.TransactionRequireSignature): ReaderState {
        var newState = current
        newState = if (current is TransactionValidated) {
            SignatureCollecting(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    signature.merchantInfo,
                    signature.payload,
                    signature.message
            )
        } else {
            // Every state other than TransactionValidated is handed to throwIfConnected.
            throwIfConnected(current, signature)
        }

        return newState
    }
    private fun reduce(current: ReaderState, collected: Action.TransactionSignatureCollected): ReaderState {
        var newState = current

        if (current is SignatureCollecting) {
            if (current.transaction.id == collected.id) {
                // The stored signature comes from the action. merchantInfo and payload are kept
                // from SignatureCollecting.
                newState = SignatureCollected(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.merchantInfo,
                        current.payload,
                        collected.signature,
                        false
                )
            }
        }

        return newState
    }
    // Any state of the signature collector whose id matches is declined with the action's reason,
    // whichever signature step it was in.
    private fun reduce(current: ReaderState, failed: Action.TransactionSignatureFailed): ReaderState {
        var newState = current

        when (current) {
            is TransactionSignatureCollectorState -> {
                if (current.transaction.id == failed.id) {
                    newState = TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            failed.reason
                    )
                }
            }
        }

        return newState
    }
    // A validation failure splits on isDetachedFromReader. A detached transaction fails without a
    // decline, and an attached one is declined with the action's reason.
    private fun reduce(current: ReaderState, failed: Action.SetValidationFailed): ReaderState {
        var newState = current

        if (current is TransactionValidating) {
            if (current.transaction.id == failed.id) {
                newState =
                        if (current.isDetachedFromReader) {
                            TransactionFailedDetachedFromReader(
                                    current.info,
                                    current.stats,
                                    current.configuration,
                                    current.transaction,
                                    current.transactionConfig,
                                    failed.reason
                            )
                        } else {
                            TransactionDeclined(
                                    current.info,
                                    current.stats,
                                    current.configuration,
                                    current.transaction,
                                    current.transactionConfig,
                                    failed.reason
                            )
                        }
            }
        }

        return newState
    }
    private fun reduce(current: ReaderState, validated: Action.SetTransactionValidated): ReaderState {
        var newState = current

        if (current is TransactionValidating) {
            if (current.transaction.id == validated.id) {
                // The payload comes from the action. isDetachedFromReader is kept so that later
                // approval or failure can branch on it.
                newState = TransactionValidated(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        validated.payload,
                        current.isDetachedFromReader
                )
            }
        }

        return newState
    }
    // A restart is matched on restart.transaction.id, not on a separate id. When attached to the
    // reader, the flow goes back to HasFinalAmount with the transaction object from the action.
    // The current transactionConfig is dropped there.
    private fun reduce(current: ReaderState, restart: Action.TransactionValidationRestart): ReaderState {
        var newState = current

        if (current is TransactionValidating) {
            if (current.transaction.id == restart.transaction.id) {
                newState =
                        if (current.isDetachedFromReader) {
                            // When detached from the reader, no restart is possible. The restart's
                            // failureReason becomes the failure reason.
                            TransactionFailedDetachedFromReader(
                                    current.info,
                                    current.stats,
                                    current.configuration,
                                    current.transaction,
                                    current.transactionConfig,
                                    restart.failureReason
                            )
                        } else {
                            HasFinalAmount(
                                    current.info,
                                    current.stats,
                                    current.configuration,
                                    restart.transaction
                            )
                        }
            }
        }

        return newState
    }
    // showFailureMessage decides whether the message is displayed. When it is false, the flow goes
    // straight to PaymentCanceledMessageShown and message.message is not used.
    private fun reduce(current: ReaderState, message: Action.ShowPaymentCanceledMessage): ReaderState {
        var newState = current

        if (current is TransactionDeclined) {
            if (current.transaction.id == message.transactionId) {
                newState = if (current.showFailureMessage) {
                    ShowingPaymentCanceledMessage(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.reason,
                            message.message
                    )
                } else {
                    PaymentCanceledMessageShown(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.reason
                    )
                }
            }
        }

        return newState
    }
    // The thank-you message follows only a removed card of the same transaction.
    private fun reduce(current: ReaderState, message: Action.ShowThankYouMessage): ReaderState {
        var newState = current

        if (current is CardIsRemoved) {
            if (current.transaction.id == message.transactionId) {
                newState = ShowingThankYouMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload,
                        message.message
                )
            }
        }

        return newState
    }
    // Approval is accepted only after validation or after a collected signature. The payload from
    // the action replaces the one held by the current state. isDetachedFromReader is carried over
    // unchanged.
    private fun reduce(current: ReaderState, approved: Action.TransactionApproved): ReaderState {
        var newState = current

        when (current) {
            is TransactionValidated -> {
                if (current.transaction.id == approved.id) {
                    newState = TransactionApproved(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            approved.payload,
                            current.isDetachedFromReader
                    )
                }
            }
            is SignatureCollected -> {
                if (current.transaction.id == approved.id) {
                    newState = TransactionApproved(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            approved.payload,
                            current.isDetachedFromReader
                    )
                }
            }
            else -> {
                // Any other state goes to throwIfConnected, even before the transaction id is
                // looked at. A matching state with a different id keeps the current state.
                newState = throwIfConnected(current, approved)
            }
        }

        return newState
    }
    // Each branch is chosen by the concrete state. Kotlin's `when` takes the first matching `is`
    // branch, so a subtype listed below its supertype would never be reached. States not listed,
    // and any id mismatch, keep the current state.
    private fun reduce(current: ReaderState, transaction: Action.CancelTransaction): ReaderState {
        var newState = current

        if (current is TransactionReaderStates) {

            if (current.transaction.id == transaction.transactionId) {
                newState = when (current) {
                    is TransactionStarted -> {
                        // Cancel before the reader is engaged declines at once. transactionConfig
                        // is null because none exists at this point. HasDescriptors and
                        // GratuityErrorMessageShown do the same.
                        TransactionDeclined(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                null,
                                transaction.reason,
                                true
                        )
                    }
                    is ShowingWaitingForInstallmentMessage -> {
                        ShowingWaitingForInstallmentMessage(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.options,
                                current.message,
                                transaction.reason
                        )
                    }
                    is WaitingForInstallment -> {
                        TransactionDeclined(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                null,
                                transaction.reason
                        )
                    }
                    is WaitingForGratuity -> {
                        CancelGratuityRequested(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.requestType,
                                current.maxPercentage,
                                current.allowCents,
                                transaction.reason
                        )
                    }
                    is ShowingGratuityErrorMessage -> {
                        ShowingGratuityErrorMessage(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.requestType,
                                current.maxPercentage,
                                current.allowCents,
                                current.error,
                                current.message,
                                transaction.reason
                        )
                    }
                    is GratuityErrorMessageShown -> {
                        TransactionDeclined(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                null,
                                transaction.reason,
                                true
                        )
                    }
                    is FetchDescriptorsBatch -> {
                        FetchDescriptorsCanceled(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                transaction.reason
                        )
                    }
                    is HasDescriptors -> {
                        TransactionDeclined(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                null,
                                transaction.reason,
                                true
                        )
                    }
                    is TransactionFetchingCardState -> {
                        // The state type stays the same and only gains the cancel reason. The
                        // fetch is not interrupted here. ShowingWaitingForInstallmentMessage,
                        // ShowingGratuityErrorMessage and TransactionInitializing follow the same
                        // pattern.
                        TransactionFetchingCardState(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.descriptors,
                                current.context,
                                current.command,
                                transaction.reason
                        )
                    }
                    is TransactionInitializing -> {
                        TransactionInitializing(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.descriptors,
                                current.context,
                                current.command,
                                transaction.reason
                        )
                    }
                    is TransactionInitialized -> {
                        // Once initialized, or while the reader is sending messages, the cancel
                        // goes through TransactionCanceling with the app's reason instead of
                        // declining directly.
                        TransactionCanceling(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                transaction.reason,
                                false
                        )
                    }
                    is TransactionMessageFromReader -> {
                        TransactionCanceling(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                transaction.reason,
                                false
                        )
                    }
                    is PinEntrance -> {
                        // The PIN cancel states carry digits and context but not
                        // transaction.reason, so the app's reason is not kept past this step.
                        PinEntranceCanceledByApp(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.digits,
                                current.descriptors,
                                current.context
                        )
                    }
                    is OnlinePinEntrance -> {
                        OnlinePinEntranceCanceledByApp(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.digits,
                                current.transactionConfig
                        )
                    }
                    is SignatureCollecting -> {
                        // Canceling signature collection keeps merchantInfo and payload, but not
                        // the cancel reason.
                        SignatureCanceled(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.transactionConfig,
                                current.merchantInfo,
                                current.payload
                        )
                    }
                    else -> current
                }
            }
        }

        return newState
    }
    // SetReady is taken from Configured or WaitingForAmount, and the action's message is passed
    // on. A repeat while already switching leaves the state as it is. Any other state goes to
    // throwIfConnected.
    private fun reduce(current: ReaderState, ready: Action.SetReady): ReaderState {
        var newState = current

        when (current) {
            is Configured -> {
                newState = SwitchingToReady(
                        current.info,
                        current.stats,
                        current.configuration,
                        ready.message
                )
            }
            is WaitingForAmount -> {
                newState =
                        SwitchingToReady(
                                current.info,
                                current.stats,
                                current.configuration,
                                ready.message
                        )
            }
            is SwitchingToReady,
            is SwitchingToWaitingForAmount -> {
                // already switching, the state is kept
            }
            else -> {
                newState = throwIfConnected(current, ready)
            }
        }

        return newState
    }
    private fun reduce(state: ReaderState, action: Action.SetWaitingForAmount): ReaderState = when {
        state is State.Configured -> State.SwitchingToWaitingForAmount(state.info, state.stats, state.configuration, action.message)
        state is State.Ready -> State.SwitchingToWaitingForAmount(state.info, state.stats, state.configuration, action.message)
        // A repeated request while already switching keeps the state, so duplicates are harmless.
        state is State.SwitchingToReady -> state
        state is State.SwitchingToWaitingForAmount -> state
        else -> throwIfConnected(state, action)
    }
    private fun reduce(state: ReaderState, action: Action.StopTransaction): ReaderState = when {
        // Stopping is only valid once the transaction has completed; the reader then refreshes
        // battery stats.
        state is State.TransactionCompleted ->
            State.FetchingBatteryStats(state.info, state.configuration, state.stats)
        else -> throwIfConnected(state, action)
    }
    private fun reduce(state: ReaderState, action: Action.CompleteTransaction): ReaderState = when {
        state is State.ThankYouMessageShown -> {
            // A completion for another transaction id leaves the state as is, so a late completion
            // for an earlier transaction cannot close the current one.
            if (state.transaction.id == action.transactionId)
                State.TransactionCompleted(state.info, state.stats, state.configuration, state.transaction)
            else
                state
        }
        state is State.PaymentCanceledMessageShown -> {
            if (state.transaction.id == action.transactionId)
                State.TransactionCompleted(state.info, state.stats, state.configuration, state.transaction)
            else
                state
        }
        state is State.TransactionApproved -> {
            if (state.transaction.id == action.transactionId) {
                // A matching approval can only be completed here once it has been detached from
                // the reader; completing one still attached is treated as a broken sequence, not
                // ignored.
                if (!state.isDetachedFromReader) throw UnexpectedActionForState(state, action)
                State.TransactionCompletedDetachedFromReader(
                    state.info,
                    state.stats,
                    state.configuration,
                    state.transaction,
                    state.transactionConfig,
                    state.payload
                )
            } else
                state
        }
        // Completion may still arrive after the link is lost, so it is accepted without effect
        // instead of failing.
        state is State.Disconnecting || state is State.Disconnected -> {
            state
        }
        else -> throwIfConnected(state, action)
    }
    private fun reduce(state: ReaderState, action: Action.SetUpdating): ReaderState = when {
        state is State.Configured -> State.SwitchingToUpdating(state.info, state.stats, state.configuration, action.message)
        else -> throwIfConnected(state, action)
    }
    private fun reduce(state: ReaderState, action: Action.UpdateSetInProgress): ReaderState = when {
        // Update progress that arrives once the reader has left the updating states is dropped
        // without effect.
        state !is ReaderState.Updating -> state
        state is State.UpdateStarted -> {
            // Only the first progress report moves Preparing to InProgress, with an empty list of
            // finished commands; later reports leave the state untouched.
            if (state.stats.updateStatus is DatecsSoftwareUpdater.Status.Preparing) {
                State.UpdateStarted(state.info, state.stats.copy(updateStatus = DatecsSoftwareUpdater.Status.InProgress(emptyList(), action.commands, action.context)), state.configuration)
            } else {
                state
            }
        }
        else -> throwIfConnected(state, action)
    }
    private fun reduce(state: ReaderState, action: Action.UpdateSetFailed): ReaderState = when {
        state !is ReaderState.Updating -> state
        // Only a started update can fail; other updating states keep their own outcome.
        state is State.UpdateStarted -> State.UpdateFailed(state.info, state.stats, state.configuration, action.error)
        state is UpdateReaderStates -> {
            state
        }
        else -> throwIfConnected(state, action)
    }
    private fun reduce(state: ReaderState, action: Action.UpdateRestart): ReaderState = when {
        state is State.UpdateStarted -> {
            // A restart while still Preparing rebuilds UpdateStarted with the same info, stats and
            // configuration; once the update is past Preparing the restart is ignored.
            if (state.stats.updateStatus is DatecsSoftwareUpdater.Status.Preparing) {
                State.UpdateStarted(state.info, state.stats, state.configuration)
            } else {
                state
            }
        }
        // A failed update can be retried; the stats, including their last update status, are
        // carried over.
        state is State.UpdateFailed -> State.UpdateStarted(state.info, state.stats, state.configuration)
        else -> state
    }
    private fun reduce(state: ReaderState, action: Action.UpdateSetBatch): ReaderState = when {
        state !is ReaderState.Updating -> state
        // Update steps run in order: UpdateStarted, then UpdateBatch, then either UpdateBatching
        // or UpdateRebooting, each accepted only from the step before it.
        state is State.UpdateStarted -> State.UpdateBatch(state.info, state.stats, state.configuration)
        else -> throwIfConnected(state, action)
    }
    private fun reduce(state: ReaderState, action: Action.UpdateRunCommand): ReaderState = when {
        state !is ReaderState.Updating -> state
        state is State.UpdateBatch -> State.UpdateBatching(state.info, state.stats, state.configuration, action.command)
        else -> throwIfConnected(state, action)
    }
    private fun reduce(state: ReaderState, action: Action.UpdateSetRebooting): ReaderState = when {
        state !is ReaderState.Updating -> state
        state is State.UpdateBatch -> State.UpdateRebooting(state.info, state.stats, state.configuration, action.command)
        else -> throwIfConnected(state, action)
    }
    private fun reduce(state: ReaderState, action: Action.UpdateReconnect): ReaderState = when {
        state !is ReaderState.Updating -> state
        // Reconnection is only expected after the update has been applied.
        state is State.UpdateApplying -> State.UpdateReconnecting(state.info, state.stats, state.configuration)
        else -> throwIfConnected(state, action)
    }
    /**
     * If the reader does not come back after rebooting for an update, the connection is torn down.
     */
    private fun reduce(state: ReaderState, action: Action.UpdateRebootTimeout): ReaderState = when {
        state is UpdateReaderStates.Rebooting -> {
            State.Disconnecting
        }
        else -> state
    }
    private fun reduce(state: ReaderState, action: Action.UpdateTransaction): ReaderState = when {
        // Only the transaction is replaced; descriptors and context read from the reader are kept.
        state is State.TransactionMessageFromReader -> {
            State.TransactionInitialized(state.info, state.stats, state.configuration, action.transaction, state.descriptors, state.context)
        }
        else -> state
    }
    // Sends the command only while the current state is of type T, otherwise drops it
    @Throws(IOException::class)
    private inline fun <reified T : ReaderState> doSendIfInState(current: ReaderState, command: ReaderCommand) {
        // T is reified, so the check uses the real state type at run time; a command sent in the
        // wrong state is logged and dropped, not queued.
        if (current !is T) {
            logger.d("Command: ${command.javaClass.simpleName} was dropped. Condition is not met.")
            return
        }
        doSend(command)
    }
    /**
     * Every action has a fixed toString, so logging an action prints only its name and at most a
     * transaction id, never its commands, responses or payload.
     */
    sealed class Action {
        object Connect : Action() {
            override fun toString() = "Connect"
        }
        object TransportReady : Action() {
            override fun toString() = "TransportReady"
        }
        class Response(val request: CroneCommand?, val response: CroneCommand) : Action() {
            override fun toString() = "Response"
        }
        class Request(val command: ReaderCommand) : Action() {
            override fun toString() = "Request"
        }
        object CommandTimeout : Action() {
            override fun toString() = "CommandTimeout"
        }
        object CommandNotSent : Action() {
            override fun toString() = "CommandNotSent"
        }
        object TransportDisconnected : Action() {
            override fun toString() = "TransportDisconnected"
        }
        object InvalidTransport : Action() {
            override fun toString() = "InvalidTransport"
        }
        object Disconnect : Action() {
            override fun toString() = "Disconnect"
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
        class FinishConfigurationCommand(
            val namedCommands: Map<String, NamedCommand>,
            val softwareUpdate: ReaderSoftwareUpdate,
            val pinByPassSupport: PinByPassSupported
        ) : Action() {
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
}
