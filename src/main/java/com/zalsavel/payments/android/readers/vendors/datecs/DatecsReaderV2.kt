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
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import com.zalsavel.payments.android.readers.manager.readers
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.*
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.AttachedToTransport
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.AwaitingAwake
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.CancelingGratuity
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ConfigurationFailing
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ConfigurationStarting
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.Connecting
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.DeepSleep
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.DisplayApprovedMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.FetchingBatteryStats
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.FetchingCardPresenceStats
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.OnlinePinEntranceCanceledByApp
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.PinEntranceCanceledByApp
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ShowingGratuityErrorMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ShowingPaymentCanceledMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ShowingRemoveCardMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ShowingThankYouMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ShowingWaitingForInstallmentMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.SignatureCollecting
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.SwitchingToReady
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.SwitchingToUpdating
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.SwitchingToWaitingForAmount
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthBatch
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthBatchDone
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthBatchStandby
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthBatchWaiting
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionCanceled
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionCanceling
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionCompletedDetachedFromReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionFailedDetachedFromReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionFetchingCardState
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionInitializing
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.Unknown
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.UpdateApplying
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.UpdateBatching
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.UpdateRebooting
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.UpdateReconnecting
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.VerifyKey
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.WaitingCardStatus
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.WaitingForGratuity
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderV2.Action.*
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CANCEL_GRATUITY
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CANCEL_TX
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CAPTURE_GRATUITY
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CARD_INSERTED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CARD_REMOVED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CARD_SWIPED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CHARGING_STARTED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CHARGING_STOPPED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_COMPLETE_PAIRING
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CONFIRMATION_VALUE
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CTLS_CARD_READ
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_DEVICE_CVM_REQUIRED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_DEVICE_INFO
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_DISPLAY_CHECK_VALUE
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_DISPLAY_TEXT
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_FINALIZE_BONDING
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_GET_CARD_STATUS
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_INIT_TX
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_NONCE_VALUE
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_ONLINE_AUTH_REQUIRED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_ONLINE_PIN_COMPLETED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_PIN_DIGIT_ENTERED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_PIN_ENTRY_CANCELED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_PIN_ENTRY_STARTED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_START_PAIRING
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
import java.util.UUID

/**
 * Created on first use and shared afterwards.
 */
internal val Log.Companion.DatecsReaderV2: Log by lazy {
    Log.get("DatecsReaderV2")
}









/**
 * Reader state machine for DatecsV2 readers (Bluetooth LE, encrypted channel). Reader commands and
 * transport events become Actions, reduce() folds each one into a new ReaderState, and mutate()
 * sends what the new state needs to the transport.
 */
internal class DatecsReaderV2(
    private val peripheral: Peripheral,
    private val name: String,
    private val color: ReaderColor,
    private val loop: EventsLoop = EventsLoop.readers,
    private val transport: ReaderV2Transport = ReaderV2TransportImpl(peripheral.address),
    initialState: DatecsReader.State = DatecsReader.State.Initial
) : DatecsReader {
    /**
     * Log output is tagged with the peripheral address, so lines from several readers can be told
     * apart.
     */
    private val logger = Log.DatecsReaderV2[peripheral.address]
    /**
     * Sequence numbers are per reader instance and start fresh for each new reader object.
     */
    private val sequence = SequenceNumberImpl()
    /**
     * mutate is passed as the state's mutation hook, and initialState is the starting point for
     * all reductions.
     */
    private val _state =
        MutableState.create<ReaderState>(initialState, this::mutate)
    override val state: com.zalsavel.android.commons.state.State<ReaderState> = _state
    // Translates transport events into reader actions
    private val transportObserver = object : StateObserver<ReaderV2Transport.State> {
        // Every transport state maps to exactly one reader action, and all state changes go
        // through the reducer.
        override fun onNext(state: ReaderV2Transport.State) {
            when (state) {
                is ReaderV2Transport.State.ConnectedToRx ->
                    action(Action.Connected)
                is ReaderV2Transport.State.AwaitingForPower ->
                    action(Action.AwaitingRx(state.cnValue))
                is ReaderV2Transport.State.Disconnected ->
                    action(Action.DisconnectTransport)
                is ReaderV2Transport.State.Received ->
                    action(Action.Response(state.command, state.response))
                is ReaderV2Transport.State.Timeout ->
                    action(Action.CommandTimeout)
                is ReaderV2Transport.State.NotSent ->
                    action(Action.CommandNotSent)
                else -> {}
            }
        }
    }
    /**
     * The reducer runs inside update, so the logged transition is exactly the one stored.
     */
    private fun action(action: Action) =
        _state.update { state ->
            val newState = reduce(state, action)

            logger.d("State: $state -> $newState Action: $action")

            newState
        }
    /**
     * Only card presence is reset; every other field is carried over as is. States not listed here
     * are returned untouched, so their stats keep the old presence value.
     */
    private fun onCardRemoved(current: ReaderState, response: CroneCommand) =
        when (current) {
            is State.CardPresentStatus -> State.CardPresentStatus(
                info = current.info,
                stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                configuration = current.configuration,
                transaction = current.transaction,
                payload = current.payload,
                transactionConfig = current.transactionConfig
            )
            is State.Ready -> {
                State.Ready(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                    configuration = current.configuration
                )
            }
            is State.WaitingForAmount -> {
                State.WaitingForAmount(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                    configuration = current.configuration
                )
            }
            is State.TransactionInitializing -> {
                State.TransactionInitializing(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                    descriptors = current.descriptors,
                    command = current.command,
                    transaction = current.transaction,
                    scheduledFailure = current.scheduledFailure,
                    context = current.context,
                    configuration = current.configuration
                )
            }
            is State.ShowingRemoveCardMessage -> {
                State.ShowingRemoveCardMessage(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                    configuration = current.configuration,
                    transaction = current.transaction,
                    payload = current.payload,
                    transactionConfig = current.transactionConfig,
                    command = current.command
                )
            }
            is State.RemoveCardMessageShown -> {
                State.RemoveCardMessageShown(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                    configuration = current.configuration,
                    transaction = current.transaction,
                    payload = current.payload,
                    transactionConfig = current.transactionConfig
                )
            }
            is State.TransactionMessageFromReader ->
                State.TransactionMessageFromReader(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                    message = current.message,
                    descriptors = current.descriptors,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    context = current.context
                )
            is State.PinEntrance ->
                State.PinEntrance(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = CardPresenceState.NotPresented),
                    configuration = current.configuration,
                    transaction = current.transaction,
                    descriptors = current.descriptors,
                    digits = current.digits,
                    context = current.context
                )
            else ->
                current
        }
    private fun onCompletePairing(current: ReaderState, command: CroneCommand): ReaderState {
        // A pairing reply is ignored unless a check value is on display. Late or repeated replies
        // cannot move the state.
        if (current !is State.DisplayingCheckValue) {
            return current
        }

        // Status 0 confirms the check value, 18 rejects it and 9 times out. Every other status
        // fails pairing.
        return when (command.status) {
            0 -> State.CheckValueConfirmed
            18 -> State.CheckValueRejected
            9 -> State.CheckValueTimeout
            else -> State.PairingFailed
        }
    }
    private fun onCardStatus(current: ReaderState, response: CroneCommand): ReaderState {
        val status = when {
            // A status other than 0 or a payload that is not exactly one byte is treated as a
            // broken link and moves to Disconnecting instead of guessing a card state. A first
            // byte of 1 means inserted. Any other byte value counts as not presented.
            response.status != 0 || response.size != 1 ->
                return State.Disconnecting

            response[0] == 1.toByte() ->
                CardPresenceState.CardInserted

            else ->
                CardPresenceState.NotPresented
        }

        // Only the states that asked for card status accept the reply. Disconnecting absorbs a
        // late reply. Anything else raises UnexpectedResponseForState.
        return when (current) {
            is State.WaitingCardStatus ->
                State.CardPresentStatus(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = status),
                    transaction = current.transaction,
                    payload = current.payload,
                    transactionConfig = current.transactionConfig,
                    configuration = current.configuration
                )
            is State.FetchingCardPresenceStats ->
                State.Configured(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = status),
                    configuration = current.configuration
                )
            is State.TransactionFetchingCardState ->
                State.TransactionInitializing(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = status),
                    descriptors = current.descriptors,
                    command = current.command,
                    transaction = current.transaction,
                    scheduledFailure = current.scheduledFailure,
                    context = current.context,
                    configuration = current.configuration
                )
            is State.Disconnecting -> current
            else ->
                throw UnexpectedResponseForState(current, response)
        }
    }
    /**
     * Presence is recorded only in these states. In all others the update is dropped and the state
     * stays the same object.
     */
    private fun onCardPresented(current: ReaderState, state: CardPresenceState) =
        when (current) {
            is State.Ready ->
                State.Ready(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = state),
                    configuration = current.configuration
                )
            is State.WaitingForAmount ->
                State.WaitingForAmount(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = state),
                    configuration = current.configuration
                )
            is State.TransactionInitializing ->
                State.TransactionInitializing(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = state),
                    descriptors = current.descriptors,
                    command = current.command,
                    transaction = current.transaction,
                    scheduledFailure = current.scheduledFailure,
                    context = current.context,
                    configuration = current.configuration
                )
            is State.TransactionInitialized ->
                State.TransactionInitialized(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = state),
                    configuration = current.configuration,
                    transaction = current.transaction,
                    descriptors = current.descriptors,
                    context = current.context
                )
            is State.TransactionMessageFromReader ->
                State.TransactionMessageFromReader(
                    info = current.info,
                    stats = current.stats.copy(cardPresenceState = state),
                    message = current.message,
                    descriptors = current.descriptors,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    context = current.context
                )
            else ->
                current
        }
    /**
     * Charging is tracked only while idle in Ready or WaitingForAmount. During other states the
     * change is not recorded.
     */
    private fun onChargeStateChanged(current: ReaderState, isCharging: Boolean) =
        when (current) {
            is State.Ready ->
                State.Ready(
                    info = current.info,
                    stats = current.stats.copy(isCharging = isCharging),
                    configuration = current.configuration
                )
            is State.WaitingForAmount ->
                State.WaitingForAmount(
                    info = current.info,
                    stats = current.stats.copy(isCharging = isCharging),
                    configuration = current.configuration
                )
            else ->
                current
        }
    /**
     * Only a status-0 reply switches the transaction to the on-device CVM message. Other statuses
     * keep the current state.
     */
    private fun onDeviceCvmRequired(current: ReaderState, command: CroneCommand) =
        if (command.status == 0)
            when (current) {
                is State.TransactionInitialized ->
                    State.TransactionMessageFromReader(
                        info = current.info,
                        stats = current.stats,
                        descriptors = current.descriptors,
                        message = TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        context = current.context
                    )
                is State.TransactionMessageFromReader -> {
                    // When the on-device CVM message is already shown, the same instance is
                    // returned rather than an equal copy.
                    if (current.message != TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired)
                        State.TransactionMessageFromReader(
                            info = current.info,
                            stats = current.stats,
                            descriptors = current.descriptors,
                            message = TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired,
                            configuration = current.configuration,
                            transaction = current.transaction,
                            context = current.context
                        )
                    else
                        current
                }
                else ->
                    current
            }
        else
            current
    private fun onCaptureGratuity(current: ReaderState, response: CroneCommand): ReaderState {
        return when (current) {
            is State.WaitingForGratuity -> {
                // The amount is decoded only on status 0. Every other status carries an amount of
                // 0, so consumers must check status before using it.
                val amount = if (response.status == 0) response.toGratuityAmount() else 0L

                // These are the same status codes the pairing path maps: 9 is treated as a timeout
                // and 18 as a user cancel.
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
            }
            is State.CancelingGratuity ->
                State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = current.reason
                )
            else -> {
                current
            }
        }
    }
    private fun onConfigurationResponse(
        current: State.ConfigurationBatch,
        command: CroneCommand?,
        response: CroneCommand
    ) =
        if (command?.sequence == response.sequence) {
            State.ConfigurationBatch(
                info = current.info,
                configurationContext = current.configurationContext,
                commands = current.commands,
                results = current.results + response.rawData(),
                context = current.context
            )
        } else {
            current
        }
    private fun onConfirmShared(current: ReaderState, command: CroneCommand): ReaderState {
        // A shared-secret reply is only meaningful right after pairing started. In any other state
        // it is dropped.
        if (current !is State.PairingStarted) {
            return current
        }

        // A nonzero status aborts pairing before any payload bytes are read.
        if (command.status != 0) {
            return State.PairingFailed
        }

        // Copies the response payload into an array sized by the reported payload size
        val sharedSecret = ByteArray(command.size)
        command.asSequence().forEachIndexed { index, byte ->
            sharedSecret[index] = byte
        }

        return State.ConfirmShared(
            confirm = sharedSecret
        )
    }
    private fun doSend(command: ReaderCommand) {
        // Each command takes a fresh sequence number from this reader's counter. Responses are
        // matched back to commands by this number.
        transport.command(ReaderV2Transport.Command.Send(command.toCroneCommand(sequence.nextValue())))
    }
    /**
     * The listed states count as not connected. Every other state, including any added later,
     * counts as connected unless listed here.
     */
    private val ReaderState.isConnected: Boolean
        get() =
            when (this) {
                is State.Disconnecting,
                is State.Disconnected,
                is State.AttachedToTransport,
                is State.FallingInSleep,
                is State.Connecting,
                is State.Sleeping,
                is State.DeepSleep,
                is State.AwaitingAwake,
                -> false
                else -> true
            }
    /**
     * This extends AssertionError, an Error rather than an Exception, so handlers catching
     * Exception do not swallow it.
     */
    class UnexpectedResponseForState(current: ReaderState, response: CroneCommand) :
        AssertionError("Command $response is not expected in state $current")
    private fun onDeviceInfo(current: ReaderState, command: CroneCommand): ReaderState {
        // A non-zero status, or a missing serial, capabilities or software value, makes the reader
        // invalid regardless of the current state.
        if (command.status != 0) return DatecsReader.State.Invalid
        val info = command.toDeviceInfo()

        if (info.serial == null || info.capabilities == null || info.software == null) {
            return DatecsReader.State.Invalid
        }

        return when (current) {
            is DatecsReader.State.Unknown -> {
                // This is the first device info after connecting, so the reader description is
                // built here. Two capability flags are fixed, the third to true and the fifth to
                // false, instead of being read from the device.
                DatecsReader.State.NotConfigured(
                    CardReaderInfo(
                        model = ReaderModel.DatecsV2,
                        name = name,
                        color = color,
                        serial = info.serial,
                        capabilities = ReaderCapabilities(
                            info.capabilities.hasMagstripe,
                            info.capabilities.hasContactless,
                            true,
                            info.capabilities.isIntegratedReader,
                            false
                        ),
                        software = info.software
                    )
                )
            }
            is DatecsReader.State.FetchingBatteryStats -> {
                // While stats are being collected, the battery state comes from device info and
                // collection moves on to card presence. States other than these two ignore device
                // info.
                DatecsReader.State.FetchingCardPresenceStats(
                    info = current.info,
                    configuration = current.configuration,
                    stats = current.stats.copy(batteryState = info.batteryState)
                )
            }
            else -> current
        }
    }
    /**
     * This response is meaningful only after the nonce was shared during pairing; any other state
     * ignores it.
     */
    private fun onDisplayCheckValue(current: ReaderState, command: CroneCommand): ReaderState =
        when (current) {
            is DatecsReader.State.NonceShared ->
                if (command.status != 0) {
                    DatecsReader.State.PairingFailed
                } else {
                    DatecsReader.State.DisplayingCheckValue
                }
            else -> current
        }
    /**
     * A non-zero status disconnects whatever the current state is. On success, each showing or
     * switching state advances to its shown or reached counterpart, and states not listed stay
     * unchanged.
     */
    private fun onDisplayText(current: ReaderState, command: CroneCommand): ReaderState =
        if (command.status != 0) {
            DatecsReader.State.Disconnecting
        } else {
            when (current) {
                is DatecsReader.State.ConfigurationStarting ->
                    DatecsReader.State.ConfigurationStarted(current.info, current.configurationContext)
                is DatecsReader.State.ConfigurationFailing ->
                    DatecsReader.State.ConfigurationFailed(current.info, current.error)
                is DatecsReader.State.SwitchingToReady ->
                    DatecsReader.State.Ready(current.info, current.stats, current.configuration)
                is DatecsReader.State.SwitchingToWaitingForAmount ->
                    DatecsReader.State.WaitingForAmount(current.info, current.stats, current.configuration)
                is DatecsReader.State.ShowingPaymentCanceledMessage ->
                    DatecsReader.State.PaymentCanceledMessageShown(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        reason = current.reason
                    )
                is DatecsReader.State.DisplayApprovedMessage ->
                    DatecsReader.State.ShowingApprovedMessage(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        payload = current.payload
                    )
                is DatecsReader.State.ShowingThankYouMessage ->
                    DatecsReader.State.ThankYouMessageShown(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        payload = current.payload
                    )
                is DatecsReader.State.SwitchingToUpdating ->
                    DatecsReader.State.UpdateStarted(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration
                    )
                is DatecsReader.State.ShowingGratuityErrorMessage ->
                    if (current.failure != null) {
                        // A pending failure takes precedence over the gratuity error message: the
                        // transaction is declined with that failure instead of entering
                        // GratuityErrorMessageShown.
                        DatecsReader.State.TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            null,
                            current.failure
                        )
                    } else {
                        DatecsReader.State.GratuityErrorMessageShown(
                            info = current.info,
                            stats = current.stats,
                            configuration = current.configuration,
                            transaction = current.transaction,
                            error = current.error,
                            requestType = current.requestType
                        )
                    }
                is DatecsReader.State.ShowingWaitingForInstallmentMessage ->
                    if (current.failure != null) {
                        // A pending failure takes precedence over the installment prompt: the
                        // transaction is declined instead of waiting for an installment choice.
                        DatecsReader.State.TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            null,
                            current.failure
                        )
                    } else {
                        DatecsReader.State.WaitingForInstallment(
                            info = current.info,
                            stats = current.stats,
                            configuration = current.configuration,
                            transaction = current.transaction,
                            options = current.options
                        )
                    }
                is DatecsReader.State.ShowingRemoveCardMessage ->
                    DatecsReader.State.RemoveCardMessageShown(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        payload = current.payload
                    )
                else -> current
            }
        }
    private fun onFetchDescriptorsResponse(
        current: DatecsDescriptorsFetcherStates,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState = when {
        // A response counts only when a command is pending and its sequence number matches the
        // response. A stray reply, or one that arrives with no command pending, leaves the state
        // unchanged.
        command != null && command.sequence == response.sequence -> when (current) {
            is DatecsReader.State.FetchDescriptorsBatch ->
                DatecsReader.State.FetchDescriptorsBatch(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    commands = current.commands,
                    results = current.results + response.rawData()
                )
            is DatecsReader.State.FetchDescriptorsCanceled ->
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.reason
                )
            else -> current
        }
        else -> current
    }
    private fun onFetchUpdateDescriptorsResponse(
        current: DatecsReader.State.FetchUpdateDescriptorsBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        when {
            // Same sequence rule as the payment descriptor fetch: a reply whose sequence differs,
            // or one that arrives with no command pending, is dropped and results are not
            // extended.
            command != null && command.sequence == response.sequence ->
                DatecsReader.State.FetchUpdateDescriptorsBatch(
                    info = current.info,
                    configuration = current.configuration,
                    commands = current.commands,
                    results = current.results + response.rawData(),
                    context = current.context
                )
            else -> current
        }
    /**
     * This is the last pairing step and is accepted only once the check value was confirmed. A
     * non-zero status fails pairing.
     */
    private fun onFinalizeBonding(current: ReaderState, command: CroneCommand): ReaderState =
        when (current) {
            is DatecsReader.State.CheckValueConfirmed ->
                if (command.status != 0) {
                    DatecsReader.State.PairingFailed
                } else {
                    DatecsReader.State.PairingFinished
                }
            else -> current
        }
    /**
     * Only TransactionInitializing accepts this response; in any other state it is treated as a
     * protocol error and throws.
     */
    private fun onInitTransaction(current: ReaderState, command: CroneCommand): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionInitializing -> {
                // Status is checked before scheduledFailure, so a failed init reports
                // TransactionInitializationFailed even when a failure was also scheduled.
                if (command.status != 0) {
                    DatecsReader.State.TransactionInitializationFailed(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction
                    )
                } else if (current.scheduledFailure != null) {
                    // The reader accepted the init, but a failure was scheduled while the init was
                    // pending, so cancelling starts here with hasBeenCanceled set to false.
                    DatecsReader.State.TransactionCanceling(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        reason = current.scheduledFailure,
                        showFailureMessage = false
                    )
                } else {
                    DatecsReader.State.TransactionInitialized(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        descriptors = current.descriptors,
                        context = current.context
                    )
                }
            }
            else -> throw UnexpectedResponseForState(current, command)
        }
    /**
     * The reply to ConfirmShared carries the nonce as its payload.
     */
    private fun onNonceShared(current: ReaderState, command: CroneCommand): ReaderState =
        when (current) {
            is DatecsReader.State.ConfirmShared ->
                if (command.status != 0) {
                    DatecsReader.State.PairingFailed
                } else {
                    // The nonce is a new array of command.size bytes, filled from the payload in
                    // order.
                    DatecsReader.State.NonceShared(
                        nonce = ByteArray(command.size).apply { command.asSequence().forEachIndexed { index, byte -> this[index] = byte } }
                    )
                }
            else -> current
        }
    /**
     * A non-zero status disconnects before the state is considered.
     */
    private fun onOnlineAuthRequired(current: ReaderState, response: CroneCommand): ReaderState =
        when {
            response.status != 0 -> DatecsReader.State.Disconnecting
            else -> {
                when (current) {
                    is DatecsReader.State.TransactionInitialized -> {
                        // In each of the four pre-authorization states, the transaction gets the
                        // CVM and the payment method from this response. Events restart with this
                        // response's raw data alone.
                        DatecsReader.State.TransactionConfirmedByReader(
                            info = current.info,
                            stats = current.stats,
                            configuration = current.configuration,
                            transaction = current.transaction.mutate(cvm = response.toCvm()),
                            descriptors = current.descriptors,
                            method = response.toPaymentMethod(),
                            response = listOf(response.rawData()),
                            context = current.context
                        )
                    }
                    is DatecsReader.State.TransactionMessageFromReader -> {
                        DatecsReader.State.TransactionConfirmedByReader(
                            info = current.info,
                            stats = current.stats,
                            configuration = current.configuration,
                            transaction = current.transaction.mutate(cvm = response.toCvm()),
                            descriptors = current.descriptors,
                            method = response.toPaymentMethod(),
                            response = listOf(response.rawData()),
                            context = current.context
                        )
                    }
                    is DatecsReader.State.PinEntrance -> {
                        DatecsReader.State.TransactionConfirmedByReader(
                            info = current.info,
                            stats = current.stats,
                            configuration = current.configuration,
                            transaction = current.transaction.mutate(cvm = response.toCvm()),
                            descriptors = current.descriptors,
                            method = response.toPaymentMethod(),
                            response = listOf(response.rawData()),
                            context = current.context
                        )
                    }
                    is DatecsReader.State.PinEntranceCanceledByReader -> {
                        DatecsReader.State.TransactionConfirmedByReader(
                            info = current.info,
                            stats = current.stats,
                            configuration = current.configuration,
                            transaction = current.transaction.mutate(cvm = response.toCvm()),
                            descriptors = current.descriptors,
                            method = response.toPaymentMethod(),
                            response = listOf(response.rawData()),
                            context = current.context
                        )
                    }
                    is DatecsReader.State.TransactionCanceling -> {
                        current.transaction.mutate(cvm = response.toCvm())
                        current
                    }
                    else -> throw UnexpectedResponseForState(current, response)
                }
            }
        }
    /**
     * The response is appended to events, while commands and results are carried over unchanged.
     */
    private fun onOnlineAuthResponse(
        current: DatecsReader.State.TransactionAuthBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        DatecsReader.State.TransactionAuthBatchStandby(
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
     * When online PIN entry finishes, authorization is still requested. After a reader-side cancel
     * it is requested with returnFailure set to true.
     */
    private fun onOnlinePinCompleted(current: ReaderState, response: CroneCommand): ReaderState =
        when (current) {
            is DatecsReader.State.OnlinePinEntrance ->
                DatecsReader.State.TransactionAuthRequired(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    response = listOf(response.rawData()),
                    isTxStopped = false
                )
            is DatecsReader.State.OnlinePinEntranceCanceledByReader ->
                DatecsReader.State.TransactionAuthRequired(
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
     * A digit notification must have status 0 and exactly one byte; anything else disconnects.
     */
    private fun onPinDigitEntered(current: ReaderState, command: CroneCommand): ReaderState =
        if (command.status != 0 || command.size != 1) {
            DatecsReader.State.Disconnecting
        } else {
            // The new state's digits field is set to this byte, replacing the previous value
            // rather than adding to it.
            val digit = command[0].toInt()
            // Each PIN state keeps its own kind, including the app-cancelled ones. Any other state
            // throws.
            when (current) {
                is DatecsReader.State.PinEntrance ->
                    DatecsReader.State.PinEntrance(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        digits = digit,
                        descriptors = current.descriptors,
                        context = current.context
                    )
                is DatecsReader.State.PinEntranceCanceledByApp ->
                    DatecsReader.State.PinEntranceCanceledByApp(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        digits = digit,
                        descriptors = current.descriptors,
                        context = current.context
                    )
                is DatecsReader.State.OnlinePinEntrance ->
                    DatecsReader.State.OnlinePinEntrance(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        digits = digit,
                        transactionConfig = current.transactionConfig
                    )
                is DatecsReader.State.OnlinePinEntranceCanceledByApp ->
                    DatecsReader.State.OnlinePinEntranceCanceledByApp(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        digits = digit,
                        transactionConfig = current.transactionConfig
                    )
                else -> throw UnexpectedResponseForState(current, command)
            }
        }
    /**
     * A non-zero status disconnects. A reader-side cancel changes only PinEntrance and
     * OnlinePinEntrance, and it keeps the digits entered so far.
     */
    private fun onPinEntranceCanceled(current: ReaderState, command: CroneCommand): ReaderState =
        if (command.status != 0) {
            DatecsReader.State.Disconnecting
        } else {
            when (current) {
                is DatecsReader.State.PinEntrance ->
                    DatecsReader.State.PinEntranceCanceledByReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        digits = current.digits,
                        descriptors = current.descriptors,
                        context = current.context
                    )
                is DatecsReader.State.OnlinePinEntrance ->
                    DatecsReader.State.OnlinePinEntranceCanceledByReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        digits = current.digits,
                        transactionConfig = current.transactionConfig
                    )
                is DatecsReader.State.OnlinePinEntranceCanceledByApp -> current
                is DatecsReader.State.PinEntranceCanceledByApp -> current
                else -> current
            }
        }
    /**
     * Raised when a reducer receives an action its current state cannot handle.
     */
    class UnexpectedActionForState(current: ReaderState, action: Action) : AssertionError(
        "Action $action is not supported in state $current"
    )
    /**
     * Maps the reader's response to a PIN-entry start onto the next state. A response in an
     * unrelated state throws.
     */
    private fun onPinEntranceStarted(current: ReaderState, command: CroneCommand): ReaderState {
        // Any non-zero status drops the connection, whatever the current state. On success the
        // digit count restarts at 0, and an authorized batch moves to online PIN entry.
        if (command.status != 0) {
            return DatecsReader.State.Disconnecting
        }
        return when (current) {
            is DatecsReader.State.TransactionInitialized -> DatecsReader.State.PinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                0,
                current.descriptors,
                current.context
            )

            is DatecsReader.State.TransactionMessageFromReader -> DatecsReader.State.PinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                0,
                current.descriptors,
                current.context
            )

            is DatecsReader.State.TransactionAuthBatchDone -> DatecsReader.State.OnlinePinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                0,
                current.transactionConfig
            )

            is DatecsReader.State.PinEntrance -> DatecsReader.State.PinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                0,
                current.descriptors,
                current.context
            )

            else -> throw UnexpectedResponseForState(current, command)
        }
    }
    /**
     * Pairing responses outside Unauthorized and VerifyKey leave the state unchanged.
     */
    private fun onStartPairing(current: ReaderState, command: CroneCommand) = when (current) {
        is DatecsReader.State.Unauthorized -> when (command.status) {
            0 -> {
                // Byte 1 holds the token length, the token itself starts at byte 2
                val size = command.get(1).toInt()
                val token = ByteArray(size)
                // The token length comes from byte 1 and the token is copied from byte 2 onward.
                // For example, bytes [k, 3, a, b, c, d] give token [a, b, c], and byte 0 (k) goes
                // into PairingStarted. If fewer than size bytes follow, the rest of token stays
                // zero.
                command.asSequence().drop(2).take(size).forEachIndexed { index, byte -> token[index] = byte }
                DatecsReader.State.PairingStarted(command.get(0), token)
            }

            else -> DatecsReader.State.PairingFailed
        }

        is DatecsReader.State.VerifyKey -> when (command.status) {
            // In VerifyKey, status 0 means the key was accepted. Unknown forces the state to be
            // rediscovered.
            0 -> DatecsReader.State.Unknown
            else -> DatecsReader.State.InvalidKey
        }

        else -> current
    }
    /**
     * The status is not checked here. A cancel acknowledgement resumes PIN entry with the digits
     * already entered, or finalizes a pending cancel.
     */
    private fun onTransactionCanceled(current: ReaderState, command: CroneCommand) = when (current) {
        is DatecsReader.State.PinEntranceCanceledByApp -> DatecsReader.State.PinEntrance(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.digits,
            current.descriptors,
            current.context
        )

        is DatecsReader.State.OnlinePinEntranceCanceledByApp -> DatecsReader.State.OnlinePinEntrance(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.digits,
            current.transactionConfig
        )

        is DatecsReader.State.TransactionCanceling -> DatecsReader.State.TransactionCanceled(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.reason,
            current.showFailureMessage
        )

        else -> throw UnexpectedResponseForState(current, command)
    }
    /**
     * A completion before PIN entry cancels the transaction and falls back to Chip as the payment
     * method. Once PIN entry has started, the method comes only from the response.
     */
    private fun onTransactionCompleted(current: ReaderState, response: CroneCommand) = when (current) {
        is DatecsReader.State.TransactionInitialized -> DatecsReader.State.TransactionCanceledByReader(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction.markCanceled(),
            descriptors = current.descriptors,
            method = response.toPaymentMethod(PaymentMethod.Chip),
            response = listOf(response.rawData()),
            context = current.context
        )

        is DatecsReader.State.TransactionMessageFromReader -> DatecsReader.State.TransactionCanceledByReader(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction.markCanceled(),
            descriptors = current.descriptors,
            method = response.toPaymentMethod(PaymentMethod.Chip),
            response = listOf(response.rawData()),
            context = current.context
        )

        is DatecsReader.State.PinEntrance -> DatecsReader.State.TransactionCanceledByReader(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction.markCanceled(),
            descriptors = current.descriptors,
            method = response.toPaymentMethod(),
            response = listOf(response.rawData()),
            context = current.context
        )

        is DatecsReader.State.PinEntranceCanceledByReader -> DatecsReader.State.TransactionCanceledByReader(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction.markCanceled(),
            descriptors = current.descriptors,
            method = response.toPaymentMethod(),
            response = listOf(response.rawData()),
            context = current.context
        )

        is DatecsReader.State.OnlinePinEntrance -> DatecsReader.State.TransactionValidating(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            response = listOf(response.rawData()),
            isDetachedFromReader = false
        )

        is DatecsReader.State.OnlinePinEntranceCanceledByReader -> DatecsReader.State.TransactionValidating(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction.markCanceled(),
            transactionConfig = current.transactionConfig,
            response = listOf(response.rawData()),
            isDetachedFromReader = false
        )

        is DatecsReader.State.TransactionAuthBatchDone -> DatecsReader.State.TransactionValidating(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            response = listOf(response.rawData()),
            isDetachedFromReader = false
        )

        is DatecsReader.State.TransactionCanceling -> DatecsReader.State.TransactionCanceling(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            reason = current.reason,
            showFailureMessage = current.showFailureMessage,
            completeEvent = response
        )

        is DatecsReader.State.TransactionCanceled -> {
            // The reader completing after a cancel was acknowledged ends as a decline with no
            // payment.
            DatecsReader.State.TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = null,
                reason = current.reason,
                showFailureMessage = current.showFailureMessage,
            )
        }

        is DatecsReader.State.TransactionValidating -> current
        is DatecsReader.State.TransactionValidated -> current

        is DatecsReader.State.TransactionAuthRequired -> when (response.status) {
            // In TransactionAuthRequired only a failing status is accepted, and it cancels
            // authorization. A status of 0 here is a protocol violation.
            0 -> throw UnexpectedResponseForState(current, response)
            else -> DatecsReader.State.TransactionAuthCanceled(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction.markCanceled(),
                transactionConfig = current.transactionConfig,
                event = response
            )
        }

        else -> throw UnexpectedResponseForState(current, response)
    }
    /**
     * Only a successful response during TransactionInitialized shows the use-another-card message.
     * Every other combination is ignored.
     */
    private fun onTryOtherCard(current: ReaderState, command: CroneCommand) = when (command.status) {
        0 -> when (current) {
            is DatecsReader.State.TransactionInitialized -> DatecsReader.State.TransactionMessageFromReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                message = TransactionPaymentMessagesManager.MessageType.UseAnotherCard,
                descriptors = current.descriptors,
                context = current.context
            )

            else -> current
        }

        else -> current
    }
    private fun onTryOtherInterface(current: ReaderState, command: CroneCommand) = when (command.status) {
        // Unlike onTryOtherCard, this also rewrites a message already shown by the reader,
        // replacing it with InsertCard.
        0 -> when (current) {
            is DatecsReader.State.TransactionInitialized -> DatecsReader.State.TransactionMessageFromReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                message = TransactionPaymentMessagesManager.MessageType.InsertCard,
                descriptors = current.descriptors,
                context = current.context
            )

            is DatecsReader.State.TransactionMessageFromReader -> DatecsReader.State.TransactionMessageFromReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                message = TransactionPaymentMessagesManager.MessageType.InsertCard,
                descriptors = current.descriptors,
                context = current.context
            )

            else -> current
        }

        else -> current
    }
    private fun onUpdateBatchResponse(current: DatecsReader.State.UpdateBatching, command: CroneCommand?, response: CroneCommand): ReaderState = when {
        // A response only counts for the pending batch command when the sequence numbers match.
        // With no pending command, or a mismatched one, the state is left unchanged.
        command == null || command.sequence != response.sequence -> current
        else -> {
            val update = current.stats.updateStatus

            // UpdateBatching is only valid while an update is in progress, so any other status is
            // treated as a broken invariant.
            if (update !is DatecsSoftwareUpdater.Status.InProgress) {
                throw AssertionError("Not expected update status [$update] for current state [$current]")
            }

            // Collect the response of the batch command into the running update results
            val status = DatecsSoftwareUpdater.Status.InProgress(update.results + response.rawData(), update.commands, update.context)
            val stats = current.stats.copy(updateStatus = status)

            when {
                // A batch sent during a transaction hands control back to TransactionStarted.
                // Otherwise the updater continues with the next batch.
                current.transaction != null -> DatecsReader.State.TransactionStarted(current.info, stats, current.configuration, current.transaction)
                else -> DatecsReader.State.UpdateBatch(current.info, stats, current.configuration)
            }
        }

    }
    /**
     * The action is queued on loop instead of running inside the caller.
     */
    private fun post(action: Action) = loop.post { this.action(action) }
    /**
     * Connect only attaches from Initial or Disconnected. It is ignored in every other state.
     */
    private fun reduce(current: ReaderState, connect: Action.Connect) = when (current) {
        is ReaderState.Initial -> DatecsReader.State.AttachedToTransport
        is ReaderState.Disconnected -> DatecsReader.State.AttachedToTransport
        else -> current
    }
    /**
     * Returns current unchanged so it can be used as a reducer result, and throws when the reader
     * is already connected.
     */
    private fun throwIfConnected(current: ReaderState, action: Action) = current.also {
        if (current.isConnected) throw UnexpectedActionForState(current, action)
    }
    /**
     * Translates one incoming ReaderCommand into an Action and hands it to action(...). For every
     * explicitly listed command, the Boolean returned is the one action(...) gives back. Commands
     * from several sources share this single entry point: connection management, configuration,
     * update descriptor fetching, transaction flow, gratuity, installments, message display and
     * software update.
     */
    override fun command(command: ReaderCommand): Boolean {
        // Logging happens before dispatch, so commands that end in an AssertionError still leave a
        // trace. For anonymous or lambda command classes, simpleName can be empty, and the log
        // line then shows no name.
        logger.d("Scheduling command ${command.javaClass.simpleName}")

        // Branches are tried from top to bottom and the first matching type wins, so a command
        // type that extends one listed earlier never reaches its own branch or the fallback. Keep
        // more specific types above the general ones when adding entries. The three
        // accessibility-mode commands throw AssertionError instead of returning. Callers must not
        // send them to this reader, because nothing here turns them into an Action. Every other
        // command handled here is mapped to exactly one Action, and the fields it needs are copied
        // into that Action. Commands with no payload map to singleton actions, such as CheckSleep,
        // Connect and UpdateRestart.
        return when (command) {
            is DatecsReaderCommand.CheckSleep -> action(Action.CheckSleep)
            is ManagerReaderCommand.Connect -> action(Action.Connect)
            is ManagerReaderCommand.Disconnect -> action(Action.Disconnect)
            is ReaderCommand.WakeUp -> action(Action.WakeUp)
            is DatecsReaderCommand.SendWakeupChain -> action(Action.SendWakeupChain(command.data))
            is DatecsReaderCommand.SetupEncryption -> action(Action.SetEncryption(command.encryption))
            is DatecsReaderCommand.SetKeyIsNotValid -> action(Action.SetKeyIsInvalid)

            is ReaderConfigurator.Command.Start -> action(Action.ConfigurationStart(command.message, command.context))
            is ReaderConfigurator.Command.Batch -> action(Action.ConfigurationBatch(command.commands, command.context))
            is ReaderConfigurator.Command.BatchResult -> action(Action.ConfigurationBatchResult(command.results, command.context))
            is ReaderConfigurator.Command.FinishCommunication -> action(Action.FinishConfigurationCommand(command.namedCommands, command.softwareUpdate, command.pinByPassSupport))
            is ReaderConfigurator.Command.SetDone -> action(Action.ConfigurationDone(command.configuration))
            is ReaderConfigurator.Command.SetFailed -> action(Action.ConfigurationFailed(command.error, command.message))
            is ReaderConfigurator.Command.SetNotConfigured -> action(Action.SetNotConfiguredState)

            is DatecsUpdateDescriptorsFetcher.Command.Batch -> action(Action.UpdateDescriptorsBatch(command.context, command.commands))
            is DatecsUpdateDescriptorsFetcher.Command.Done -> action(Action.UpdateDescriptorsDone(command.status))
            is DatecsUpdateDescriptorsFetcher.Command.Failed -> action(Action.UpdateDescriptorsFailed(command.error, command.message))

            is TransactionReaderCommands.Start -> action(Action.StartTransaction(command.transaction))
            is TransactionReaderCommands.Approved -> action(Action.TransactionApproved(command.id, command.payload))

            is DatecsDescriptorsFetcherCommands.SetBatch -> action(Action.DescriptorFetcherBatch(command.commands))
            is DatecsDescriptorsFetcherCommands.SetHasDescriptors -> action(Action.SetHasDescriptors(command.descriptors))
            is DatecsDescriptorsFetcherCommands.Failed -> action(Action.DescriptorFetcherFailed(command.reason))

            is GratuityManager.Command.RequestGratuity -> action(Action.RequestGratuity(command.transaction, command.requestType, command.maxPercentage, command.allowCents, command.command))
            is GratuityManager.Command.SetGratuityValue -> action(Action.SetGratuityValue(command.transaction))
            is GratuityManager.Command.ShowErrorMessage -> action(Action.ShowGratuityErrorMessage(command.transactionId, command.message, command.error))
            is GratuityManager.Command.CancelGratuity -> action(Action.CancelGratuity(command.transactionId, command.reason))
            is GratuityManager.Command.Failed -> action(Action.FailGratuity(command.transactionId, command.reason))

            is InstallmentManager.Command.WaitForInstallment -> action(Action.WaitForInstallment(command.id, command.options, command.message))
            is InstallmentManager.Command.SelectInstallment -> action(Action.SelectInstallment(command.id, command.option))
            is InstallmentManager.Command.SetFinalAmount -> action(Action.SetFinalAmount(command.transaction))
            is InstallmentManager.Command.Failed -> action(Action.FailInstallment(command.transactionId, command.reason))

            is DatecsTransactionsInitializer.Command.RunCommand -> action(Action.InitTransaction(command.command, command.context))
            is DatecsTransactionsInitializer.Command.RequestAuth -> action(Action.RequestAuth(command.transactionId, command.config, command.response))
            is DatecsTransactionsInitializer.Command.RequestValidation -> action(Action.RequestValidation(command.transactionId, command.config, command.response))
            is DatecsTransactionsInitializer.Command.Failed -> action(Action.InitTransactionFailed(command.reason))

            is TransactionAuthorizerReaderCommand.Failed -> action(Action.TransactionAuthorizerFailed(command.id, command.reason))
            is TransactionAuthorizerReaderCommand.Batch -> action(Action.TransactionAuthorizerBatch(command.id, command.commands, command.transactionConfig))
            is TransactionAuthorizerReaderCommand.BatchDone -> action(Action.TransactionAuthorizerBatchDone(command.id))
            is TransactionAuthorizerReaderCommand.RunCommand -> action(Action.TransactionAuthorizerRunCommand(command.id, command.command))

            is RemoveCardCommand.GetCardStatus -> action(Action.GetCardStatus(command.transactionId))
            is RemoveCardCommand.ShowRemoveCardMessage -> action(Action.ShowRemoveCardMessage(command))
            is TransactionValidatorStateReaderCommand.Failed -> action(Action.SetValidationFailed(command.id, command.reason))
            is TransactionValidatorStateReaderCommand.SetValidated -> action(Action.SetTransactionValidated(command.id, command.payload))
            is TransactionValidatorStateReaderCommand.Restart -> action(Action.TransactionValidationRestart(command.transaction, command.failureReason))
            is RemoveCardCommand.SetCardIsRemoved -> action(Action.RemoveCard(command.transactionId))

            is TransactionReaderCommands.RequireSignature -> action(Action.TransactionRequireSignature(command.id, command.message, command.merchantInfo, command.payload))
            is TransactionReaderCommands.SignatureCollected -> action(Action.TransactionSignatureCollected(command.id, command.signature))
            is TransactionSignatureCollectorReaderCommand.Failed -> action(Action.TransactionSignatureFailed(command.transactionId, command.reason))

            is TransactionApprovedMessageCommand.ShowApprovedMessage -> action(Action.ShowApprovedMessage(command.transactionId, command.message))
            is TransactionApprovedMessageCommand.SetApprovedMessageShown -> action(Action.SetApprovedMessageShown(command.transactionId))
            is PaymentCanceledMessageCommand.ShowPaymentCanceledMessage -> action(Action.ShowPaymentCanceledMessage(command.transactionId, command.message))
            is ThankYouMessageCommand.ShowThankYouMessage -> action(Action.ShowThankYouMessage(command.transactionId, command.message))

            is TransactionReaderCommands.Complete -> action(Action.CompleteTransaction(command.id))
            is TransactionReaderCommands.Cancel -> action(Action.CancelTransaction(command.id, command.reason))
            is ManagerReaderCommand.SetReadyState -> action(Action.SetReady(command.message))
            is ManagerReaderCommand.SetWaitingAmount -> action(Action.SetWaitingForAmount(command.message))
            is ManagerReaderCommand.StopTransaction -> action(Action.StopTransaction)
            is ManagerReaderCommand.SetUpdating -> action(Action.SetUpdating(command.message))

            is DatecsSoftwareUpdater.Command.SetFailed -> action(Action.UpdateSetFailed(command.error))
            is DatecsSoftwareUpdater.Command.SetBatch -> action(Action.UpdateSetBatch)
            is DatecsSoftwareUpdater.Command.SetInProgress -> action(Action.UpdateSetInProgress(command.commands, command.context))
            is DatecsSoftwareUpdater.Command.RunCommand -> action(Action.UpdateRunCommand(command.command))
            is DatecsSoftwareUpdater.Command.SetRebooting -> action(Action.UpdateSetRebooting(command.command))
            is DatecsSoftwareUpdater.Command.Restart -> action(Action.UpdateRestart)
            is DatecsSoftwareUpdater.Command.Reconnect -> action(Action.UpdateReconnect)
            is DatecsSoftwareUpdater.Command.RebootTimeout -> action(Action.UpdateRebootTimeout)

            is TransactionPaymentMessagesManager.Command.ContinueTransaction -> action(Action.UpdateTransaction(command.transaction))

            is TransactionReaderCommands.RequestAccessibilityMode -> throw AssertionError("Not supported by external readers")
            is TransactionReaderCommands.ConfigureAccessibilityMode -> throw AssertionError("Not supported by external readers")
            is TransactionReaderCommands.CancelAccessibilityModeConfiguration -> throw AssertionError("Not supported by external readers")

            // Any other command is passed on as a plain request
            else -> !action(Action.Request(command))
        }
    }
    /**
     * Sends the transport command or posts the action for entering `state`, using `old` to reject
     * disallowed transitions and to skip resending. Most states do nothing when `old` is already
     * the same kind, so re-emitting a state does not repeat its command. States not matched here
     * do nothing.
     */
    internal fun mutate(old: ReaderState, state: ReaderState) {

        when (state) {
            AttachedToTransport -> {
                // Entering AttachedToTransport straight from ReaderState.Connecting throws an
                // AssertionError; every other previous state is accepted.
                when (old) {
                    is ReaderState.Connecting -> throw AssertionError("The state transition is not allowed")
                }
                // Transport state changes are delivered on `loop`, the same loop that receives the
                // posted actions.
                transport.state.addObserver(transportObserver, loop)
            }
            is UpdateReconnecting,
            is Connecting -> {
                // Connecting and UpdateReconnecting may only follow DeepSleep, AttachedToTransport
                // or UpdateApplying. Any other previous state throws before Connect is sent.
                when (old) {
                    is DeepSleep,
                    is AttachedToTransport,
                    is UpdateApplying,
                    -> { // no action
                    }
                    else -> throw AssertionError("The state transition is not allowed")
                }
                transport.command(ReaderV2Transport.Command.Connect(name, peripheral))
            }
            is Unknown -> {
                // Encrypt is sent only when key verification ends in Unknown, using the encryption
                // held by the old VerifyKey state. Unknown reached from any other state sends
                // nothing.
                when (old) {
                    is VerifyKey -> transport.command(ReaderV2Transport.Command.Encrypt(old.encryption))
                }
            }
            is VerifyKey ->
                transport.command(
                    ReaderV2Transport.Command.Send(DatecsReaderCommand.VerifyKey(state.encryption.kcv).toCroneCommand(sequence.nextValue())),
                )
            is ConfigurationStarting -> {
                // 0x0501 always goes out with a display-text payload at font 3. States without a
                // same-kind guard, like this one, resend it every time they are entered.
                transport.command(
                    ReaderV2Transport.Command.Send(
                        CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build(),
                    ),
                )
            }
            is ConfigurationFailing -> {
                transport.command(
                    ReaderV2Transport.Command.Send(
                        CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build(),
                    ),
                )
            }
            is AwaitingAwake -> {
                // The wake-up chain carried by the state is passed to the transport as it is.
                transport.command(ReaderV2Transport.Command.WakeUp(state.wakeUpChain))
            }
            is FetchingBatteryStats -> {
                transport.command(ReaderV2Transport.Command.Send(ManagerReaderCommand.GetInfo.toCroneCommand(sequence.nextValue())))
            }
            is FetchingCardPresenceStats -> {
                // The same 0x0102 request is also sent on entering TransactionFetchingCardState
                // and WaitingCardStatus.
                transport.command(ReaderV2Transport.Command.Send(CommandBuilder(sequence.nextValue(), COMMAND_GET_CARD_STATUS).build()))
            }
            is SwitchingToReady -> {
                when (old) {
                    is SwitchingToReady -> {
                        // no action
                    }
                    else -> {
                        transport.command(
                            ReaderV2Transport.Command.Send(
                                CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                                    .data(buildDisplayTextPayload(state.message))
                                    .build(),
                            ),
                        )
                    }
                }
            }
            is SwitchingToWaitingForAmount -> {
                when (old) {
                    is SwitchingToWaitingForAmount -> {
                        /* no action */
                    }
                    else ->
                        transport.command(
                            ReaderV2Transport.Command.Send(
                                CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                                    .data(buildDisplayTextPayload(state.message))
                                    .build(),
                            ),
                        )
                }
            }
            is TransactionFetchingCardState -> {
                when (old) {
                    is TransactionFetchingCardState -> { // no action
                    }
                    else ->
                        transport.command(ReaderV2Transport.Command.Send(CommandBuilder(sequence.nextValue(), COMMAND_GET_CARD_STATUS).build()))
                }
            }
            is WaitingForGratuity -> {
                when (old) {
                    is WaitingForGratuity -> { // no action
                    }
                    else -> {
                        // The gratuity command comes ready-made in the state and takes no new
                        // sequence value. A null command throws, but only on first entry;
                        // re-entering WaitingForGratuity skips this check.
                        if (state.command != null) {
                            transport.command(ReaderV2Transport.Command.Send(state.command, false))
                        } else {
                            throw AssertionError("In app tipping not implemented for reader")
                        }
                    }
                }
            }
            is CancelingGratuity -> {
                when (old) {
                    is CancelingGratuity -> { // no action
                    }
                    else -> {
                        transport.command(ReaderV2Transport.Command.Send(CommandBuilder(sequence.nextValue(), COMMAND_CANCEL_GRATUITY).build()))
                    }
                }
            }
            is ShowingGratuityErrorMessage -> {
                when (old) {
                    is ShowingGratuityErrorMessage -> { // no action
                    }
                    else -> {
                        transport.command(
                            ReaderV2Transport.Command.Send(
                                CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                                    .data(buildDisplayTextPayload(state.message))
                                    .build(),
                            ),
                        )
                    }
                }
            }
            is ShowingWaitingForInstallmentMessage -> {
                when (old) {
                    is ShowingWaitingForInstallmentMessage -> { // no action
                    }
                    else -> {
                        transport.command(
                            ReaderV2Transport.Command.Send(
                                CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                                    .data(buildDisplayTextPayload(state.message))
                                    .build(),
                            ),
                        )
                    }
                }
            }
            is TransactionInitializing -> {
                when (old) {
                    is TransactionInitializing -> { // no action
                    }
                    else -> {
                        // The command is sent as the state holds it, with no new sequence value.
                        transport.command(ReaderV2Transport.Command.Send(state.command))
                    }
                }
            }
            is TransactionAuthBatchWaiting -> {
                when (old) {
                    is TransactionAuthBatchWaiting -> { // no action
                    }
                    else -> {
                        // The auth batch command is converted here and takes a fresh sequence
                        // value on each first entry.
                        transport.command(ReaderV2Transport.Command.Send(state.command.toCroneCommand(sequence.nextValue())))
                    }
                }
            }
            is PinEntranceCanceledByApp,
            is OnlinePinEntranceCanceledByApp,
            -> {
                // The cancel is skipped when the previous state was already one of the two cancel
                // states, whichever of them is being entered.
                when (old) {
                    is PinEntranceCanceledByApp,
                    is OnlinePinEntranceCanceledByApp,
                    -> { // no action
                    }
                    else -> {
                        // 0x0403 is the same command sent on entering TransactionCanceling.
                        transport.command(ReaderV2Transport.Command.Send(CommandBuilder(sequence.nextValue(), COMMAND_CANCEL_TX).build()))
                    }
                }
            }
            is SignatureCollecting -> {
                transport.command(
                    ReaderV2Transport.Command.Send(
                        CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build(),
                    ),
                )
            }
            is WaitingCardStatus -> {
                when (old) {
                    is WaitingCardStatus -> { // no action
                    }
                    else -> {
                        transport.command(ReaderV2Transport.Command.Send(CommandBuilder(sequence.nextValue(), COMMAND_GET_CARD_STATUS).build()))
                    }
                }
            }
            is ShowingRemoveCardMessage -> {
                when (old) {
                    is ShowingRemoveCardMessage -> { // no action
                    }
                    else ->
                        transport.command(
                            ReaderV2Transport.Command.Send(state.command.toCroneCommand(sequence.nextValue())),
                        )
                }
            }
            is DisplayApprovedMessage -> {
                // No same-kind guard here, so a repeated DisplayApprovedMessage sends the text
                // again. The same holds for the thank-you and payment-canceled messages.
                transport.command(
                    ReaderV2Transport.Command.Send(
                        CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build(),
                    ),
                )
            }
            is ShowingThankYouMessage -> {
                transport.command(
                    ReaderV2Transport.Command.Send(
                        CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build(),
                    ),
                )
            }
            is ShowingPaymentCanceledMessage -> {
                transport.command(
                    ReaderV2Transport.Command.Send(
                        CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                            .data(buildDisplayTextPayload(state.message))
                            .build(),
                    ),
                )
            }
            is TransactionAuthBatchDone -> {
                // Events gathered during the batch or standby state are posted as responses in the
                // order they were collected. Coming from any other state, nothing is posted.
                when (old) {
                    is TransactionAuthBatch -> {
                        old.events.map { event -> Action.Response(null, event) }.forEach { post(it) }
                    }
                    is TransactionAuthBatchStandby -> {
                        old.events.map { event -> Action.Response(null, event) }.forEach { post(it) }
                    }
                }
            }
            is TransactionCanceling -> {
                when (old) {
                    is TransactionCanceling -> { // no action
                    }
                    else -> transport.command(ReaderV2Transport.Command.Send(CommandBuilder(sequence.nextValue(), COMMAND_CANCEL_TX).build()))
                }
            }
            is TransactionCanceled -> {
                // The completion event is posted only when the cancel came through
                // TransactionCanceling and that state held a non-null event.
                when (old) {
                    is TransactionCanceling -> {
                        old.completeEvent?.let { post(Action.Response(null, it)) }
                    }
                }
            }
            is SwitchingToUpdating ->
                when (old) {
                    is SwitchingToUpdating -> { // no action
                    }
                    else ->
                        transport.command(
                            ReaderV2Transport.Command.Send(
                                CommandBuilder(sequence.nextValue(), COMMAND_DISPLAY_TEXT)
                                    .data(buildDisplayTextPayload(state.message))
                                    .build(),
                            ),
                        )
                }
            is UpdateBatching ->
                when (old) {
                    is UpdateBatching -> { // no action
                    }
                    else ->
                        transport.command(ReaderV2Transport.Command.Send(state.command.toCroneCommand(sequence.nextValue())))
                }
            is UpdateRebooting ->
                when (old) {
                    is UpdateRebooting -> { // no action
                    }
                    else ->
                        transport.command(ReaderV2Transport.Command.Send(state.command.toCroneCommand(sequence.nextValue())))
                }
            is TransactionCompletedDetachedFromReader ->
                when (old) {
                    is TransactionCompletedDetachedFromReader -> { // no action
                    }
                    else -> post(Action.DisconnectTransport)
                }
            is TransactionFailedDetachedFromReader ->
                when (old) {
                    is TransactionFailedDetachedFromReader -> { // no action
                    }
                    else -> post(Action.DisconnectTransport)
                }
            is ReaderState.Disconnecting -> {
                // Unlike the detached transaction states, which post DisconnectTransport to the
                // loop, this sends Disconnect straight to the transport.
                transport.command(ReaderV2Transport.Command.Disconnect)
            }
            is ReaderState.Disconnected -> transport.state.removeObserver(transportObserver)
        }
    }
    // Dispatches each action to the reducer for its type
    internal fun reduce(current: ReaderState, action: Action): ReaderState = when (action) {
        is Action.Connect -> reduce(current, action)
        is Action.Disconnect -> reduce(current, action)
        is Action.DisconnectTransport -> reduce(current, action)
        is Action.Connected -> reduce(current, action)
        is Action.AwaitingRx -> reduce(current, action)
        is Action.Request -> reduce(current, action)
        is Action.Response -> reduce(current, action)
        is Action.SetEncryption -> reduce(current, action)
        is Action.SetKeyIsInvalid -> reduce(current, action)
        is Action.CommandTimeout -> reduce(current, action)
        is Action.CommandNotSent -> reduce(current, action)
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
        is Action.WakeUp -> reduce(current, action)

        is Action.SendWakeupChain -> reduce(current, action)
        is Action.TransactionAuthorizerBatch -> reduce(current, action)
        is Action.TransactionAuthorizerBatchDone -> reduce(current, action)
        is Action.TransactionAuthorizerRunCommand -> reduce(current, action)
        is Action.GetCardStatus -> reduce(current, action)

        is Action.ShowRemoveCardMessage -> reduce(current, action)

        is Action.SetTransactionValidated -> reduce(current, action)
        is Action.TransactionValidationRestart -> reduce(current, action)
        is Action.SetValidationFailed -> reduce(current, action)

        is Action.RemoveCard -> reduce(current, action)
        is Action.TransactionRequireSignature -> reduce(current, action)
        is Action.TransactionSignatureCollected -> reduce(current, action)
        is Action.TransactionSignatureFailed -> reduce(current, action)

        is Action.ShowApprovedMessage -> reduce(current, action)
        is Action.SetApprovedMessageShown -> reduce(current, action)

        is Action.ShowPaymentCanceledMessage -> reduce(current, action)
        is Action.ShowThankYouMessage -> reduce(current, action)
        is Action.CompleteTransaction -> reduce(current, action)

        is Action.CancelTransaction -> reduce(current, action)
        is Action.SetReady -> reduce(current, action)
        is Action.SetWaitingForAmount -> reduce(current, action)
        is Action.StopTransaction -> reduce(current, action)
        is Action.CheckSleep -> reduce(current, action)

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
     * In standby every response is appended to events and the state type does not change; nothing
     * is added to results.
     */
    private fun onOnlineAuthResponse(
        current: DatecsReader.State.TransactionAuthBatchStandby,
        command: CroneCommand?,
        response: CroneCommand
    ) = DatecsReader.State.TransactionAuthBatchStandby(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.transactionConfig,
        current.commands,
        current.results,
        current.events + response
    )
    /**
     * Only DeepSleep reacts and restarts at Connecting; every other state is left as it is.
     */
    private fun reduce(current: ReaderState, sleep: Action.CheckSleep): ReaderState {
        return when (current) {
            is DatecsReader.State.DeepSleep -> DatecsReader.State.Connecting
            else -> current
        }
    }
    /**
     * Only a response whose sequence matches the command in flight counts as its answer: its raw
     * data is appended to results and the batch moves on. A null command, or any other sequence,
     * is kept in events, and the state stays waiting on the same command.
     */
    private fun onOnlineAuthResponse(
        current: DatecsReader.State.TransactionAuthBatchWaiting,
        command: CroneCommand?,
        response: CroneCommand
    ) = if (command != null && command.sequence == response.sequence)
        DatecsReader.State.TransactionAuthBatch(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.transactionConfig,
            current.commands,
            current.results + response.rawData(),
            current.events
        )
    else
        DatecsReader.State.TransactionAuthBatchWaiting(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.transactionConfig,
            current.commands,
            current.results,
            current.events + response,
            current.command
        )
    /**
     * Disconnect is idempotent: Initial, Disconnecting and Disconnected stay as they are, and
     * every other state goes to Disconnecting.
     */
    private fun reduce(current: ReaderState, disconnect: Action.Disconnect): ReaderState {
        return when (current) {
            is ReaderState.Initial,
            is ReaderState.Disconnecting,
            is ReaderState.Disconnected -> current
            else -> DatecsReader.State.Disconnecting
        }
    }
    /**
     * A response is tolerated only while not connected. The current state is then returned
     * unchanged; otherwise the call throws.
     */
    private fun throwIfConnected(
        current: ReaderState,
        response: CroneCommand
    ): ReaderState {
        if (current.isConnected)
            // UnexpectedResponseForState is an AssertionError, so a catch of Exception does not
            // stop it.
            throw UnexpectedResponseForState(current, response)
        return current
    }
    /**
     * Losing the transport does not always end in Disconnected. During a reboot it is expected and
     * the update goes on to UpdateApplying. Validation and signature states keep all their data
     * and are rebuilt with the last argument set to true. An approved transaction becomes
     * TransactionCompletedDetachedFromReader instead of being dropped.
     */
    private fun reduce(current: ReaderState, transport: Action.DisconnectTransport) = when (current) {
        is UpdateReaderStates.Rebooting ->
            DatecsReader.State.UpdateApplying(current.info, current.stats, current.configuration)
        is DatecsReader.State.AttachedToTransport -> DatecsReader.State.Connecting
        is DatecsReader.State.FallingInSleep -> DatecsReader.State.DeepSleep
        is DatecsReader.State.TransactionValidating -> DatecsReader.State.TransactionValidating(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.transactionConfig,
            current.response,
            true
        )
        is DatecsReader.State.TransactionValidated -> DatecsReader.State.TransactionValidated(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.transactionConfig,
            current.payload,
            true
        )
        is DatecsReader.State.SignatureCollected -> DatecsReader.State.SignatureCollected(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.transactionConfig,
            current.merchantInfo,
            current.payload,
            current.signature,
            true
        )
        is DatecsReader.State.TransactionApproved -> DatecsReader.State.TransactionCompletedDetachedFromReader(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.transactionConfig,
            current.payload
        )
        else -> DatecsReader.State.Disconnected
    }
    /**
     * Only the connecting, sleeping, awaiting-awake and update-reconnecting states move to
     * Unauthorized. Any other state is returned unchanged, so a repeated Connected is a no-op.
     */
    private fun reduce(current: ReaderState, connected: Action.Connected) = when (current) {
        // Connecting is matched by equality, not by type, unlike the other branches.
        DatecsReader.State.Connecting,
        is DatecsReader.State.Sleeping,
        is DatecsReader.State.AwaitingAwake,
        is DatecsReader.State.UpdateReconnecting -> DatecsReader.State.Unauthorized
        else -> current
    }
    /**
     * WakingUp and Rebooting ignore this action. Connecting keeps cnData in Sleeping, and every
     * other state falls into FallingInSleep.
     */
    private fun reduce(current: ReaderState, rx: Action.AwaitingRx) = when (current) {
        is ReaderState.WakingUp,
        is UpdateReaderStates.Rebooting -> current
        is DatecsReader.State.Connecting -> DatecsReader.State.Sleeping(rx.cnData)
        else -> DatecsReader.State.FallingInSleep
    }
    /**
     * This reducer never changes state; it always returns current. A command is sent only from the
     * one state that precedes it, so the pairing steps run in order: StartPairing, ShareConfirm,
     * ShareNonce, DisplayCheckValue, FinalizeBonding. A command arriving in any other state is
     * logged and dropped, not queued.
     */
    private fun reduce(current: ReaderState, request: Action.Request): ReaderState {
        when (request.command) {
            is DatecsReaderCommand.StartPairing -> {
                // Sending happens inside the reducer, so each reduction of a matching Request
                // sends once.
                if ((current is DatecsReader.State.Unauthorized)) doSend(request.command)
                else logger.d("Command: ${request.command::class.java.simpleName} was dropped. Condition is not met.")
            }
            is DatecsReaderCommand.ShareConfirm -> {
                if ((current is DatecsReader.State.PairingStarted)) doSend(request.command)
                else logger.d("Command: ${request.command::class.java.simpleName} was dropped. Condition is not met.")
            }
            is DatecsReaderCommand.ShareNonce -> {
                if ((current is DatecsReader.State.ConfirmShared)) doSend(request.command)
                else logger.d("Command: ${request.command::class.java.simpleName} was dropped. Condition is not met.")
            }
            is DatecsReaderCommand.DisplayCheckValue -> {
                if ((current is DatecsReader.State.NonceShared)) doSend(request.command)
                else logger.d("Command: ${request.command::class.java.simpleName} was dropped. Condition is not met.")
            }
            is DatecsReaderCommand.FinalizeBonding -> {
                if ((current is DatecsReader.State.CheckValueConfirmed)) doSend(request.command)
                else logger.d("Command: ${request.command::class.java.simpleName} was dropped. Condition is not met.")
            }
            is ManagerReaderCommand.GetInfo -> {
                if ((current is ReaderState.Unknown)) doSend(request.command)
                else logger.d("Command: ${request.command::class.java.simpleName} was dropped. Condition is not met.")
            }
            is ReaderConfigurator.Command.BatchCommand -> {
                if ((current is DatecsReader.State.ConfigurationBatch)) doSend(request.command)
                else logger.d("Command: ${request.command::class.java.simpleName} was dropped. Condition is not met.")
            }
            is DatecsUpdateDescriptorsFetcher.Command.RunCommand -> {
                if ((current is DatecsReader.State.FetchUpdateDescriptorsBatch)) doSend(request.command)
                else logger.d("Command: ${request.command::class.java.simpleName} was dropped. Condition is not met.")
            }
            is DatecsDescriptorsFetcherCommands.RunCommand -> {
                if ((current is DatecsReader.State.FetchDescriptorsBatch)) doSend(request.command)
                else logger.d("Command: ${request.command::class.java.simpleName} was dropped. Condition is not met.")
            }
        }
        // Callers see the same state after a Request; any state change comes from the later
        // Response action.
        return current
    }
    /**
     * Batch states take every response through their own handler before any validity check. Only
     * outside a batch is a response checked and then dispatched on its command code.
     */
    private fun reduce(current: ReaderState, response: Action.Response): ReaderState {
        return when (current) {
            is DatecsReader.State.ConfigurationBatch -> onConfigurationResponse(
                current,
                response.request,
                response.response
            )

            is DatecsReader.State.FetchUpdateDescriptorsBatch -> onFetchUpdateDescriptorsResponse(
                current,
                response.request,
                response.response
            )

            is DatecsDescriptorsFetcherStates -> onFetchDescriptorsResponse(
                current,
                response.request,
                response.response
            )

            is DatecsReader.State.TransactionAuthBatch -> onOnlineAuthResponse(
                current,
                response.request,
                response.response
            )

            is DatecsReader.State.TransactionAuthBatchStandby -> onOnlineAuthResponse(
                current,
                response.request,
                response.response
            )

            is DatecsReader.State.TransactionAuthBatchWaiting -> onOnlineAuthResponse(
                current,
                response.request,
                response.response
            )

            is DatecsReader.State.UpdateBatching -> onUpdateBatchResponse(
                current,
                response.request,
                response.response
            )

            else -> {
                // An invalid response outside a batch ends the session rather than being skipped.
                // Batch handlers receive responses without this check.
                if (!response.response.isValid()) {
                    logger.d("Not valid command received: ${response.response}")
                    return DatecsReader.State.Disconnecting
                }
                // Dispatch on the Crone command code of the response
                when (response.response.command) {
                    COMMAND_DEVICE_INFO -> onDeviceInfo(current, response.response)
                    COMMAND_GET_CARD_STATUS -> onCardStatus(current, response.response)
                    COMMAND_INIT_TX -> onInitTransaction(current, response.response)
                    COMMAND_CANCEL_TX -> onTransactionCanceled(
                        current,
                        response.response
                    )

                    COMMAND_CAPTURE_GRATUITY -> onCaptureGratuity(current, response.response)
                    COMMAND_ONLINE_AUTH_REQUIRED -> onOnlineAuthRequired(
                        current,
                        response.response
                    )

                    COMMAND_TRANSACTION_COMPLETED -> onTransactionCompleted(
                        current,
                        response.response
                    )

                    COMMAND_ONLINE_PIN_COMPLETED -> onOnlinePinCompleted(
                        current,
                        response.response
                    )

                    COMMAND_PIN_ENTRY_STARTED -> onPinEntranceStarted(
                        current,
                        response.response
                    )

                    COMMAND_PIN_ENTRY_CANCELED -> onPinEntranceCanceled(
                        current,
                        response.response
                    )

                    COMMAND_PIN_DIGIT_ENTERED -> onPinDigitEntered(current, response.response)
                    COMMAND_DISPLAY_TEXT -> onDisplayText(current, response.response)
                    COMMAND_START_PAIRING -> onStartPairing(current, response.response)
                    COMMAND_CONFIRMATION_VALUE -> onConfirmShared(current, response.response)
                    COMMAND_NONCE_VALUE -> onNonceShared(current, response.response)
                    COMMAND_DISPLAY_CHECK_VALUE -> onDisplayCheckValue(current, response.response)
                    COMMAND_FINALIZE_BONDING -> onFinalizeBonding(current, response.response)
                    COMMAND_COMPLETE_PAIRING -> onCompletePairing(
                        current,
                        response.response
                    )

                    // Three command codes share onCardPresented and differ only in the presence
                    // state passed. The response payload is not forwarded for these codes.
                    COMMAND_CARD_INSERTED -> onCardPresented(
                        current,
                        CardPresenceState.CardInserted
                    )

                    COMMAND_CARD_REMOVED -> onCardRemoved(current, response.response)
                    COMMAND_CARD_SWIPED -> onCardPresented(
                        current,
                        CardPresenceState.CardSwiped
                    )

                    COMMAND_CTLS_CARD_READ -> onCardPresented(
                        current,
                        CardPresenceState.CtlsCardRead
                    )

                    COMMAND_DEVICE_CVM_REQUIRED -> onDeviceCvmRequired(
                        current,
                        response.response
                    )

                    COMMAND_TRY_OTHER_CARD -> onTryOtherCard(current, response.response)
                    COMMAND_TRY_OTHER_INTERFACE -> onTryOtherInterface(
                        current,
                        response.response
                    )

                    // Two codes map to the same handler, with true for one and false for the
                    // other.
                    COMMAND_CHARGING_STARTED -> onChargeStateChanged(current, true)
                    COMMAND_CHARGING_STOPPED -> onChargeStateChanged(current, false)
                    else -> {
                        // An unrecognised command is only logged and leaves the state unchanged,
                        // so it never triggers a disconnect.
                        logger.e("Unknown command received: ${response.response}")
                        current
                    }

                }
            }
        }
    }
    /**
     * In Unauthorized, the key is carried into VerifyKey. In PairingFinished, the Encrypt command
     * is sent from inside the reducer and the state becomes Unknown. Every other state ignores the
     * key.
     */
    private fun reduce(current: ReaderState, encryption: Action.SetEncryption): ReaderState {
        return when (current) {
            is DatecsReader.State.Unauthorized -> DatecsReader.State.VerifyKey(encryption.encryption)
            is DatecsReader.State.PairingFinished -> {
                // This is a side effect inside the reducer. It runs each time this branch is
                // taken, so repeating the action repeats the command.
                transport.command(ReaderV2Transport.Command.Encrypt(encryption.encryption))
                DatecsReader.State.Unknown
            }

            else -> current
        }
    }
    /**
     * Only Unauthorized can become Invalid. Any other state is handed to throwIfConnected.
     */
    private fun reduce(current: ReaderState, invalid: Action.SetKeyIsInvalid): ReaderState {
        return if (current is DatecsReader.State.Unauthorized) DatecsReader.State.Invalid
        else throwIfConnected(
            current,
            invalid
        )
    }
    /**
     * Disconnected and Rebooting are kept as they are. Every other state moves to Disconnecting,
     * whatever phase it was in.
     */
    private fun reduce(current: ReaderState, timeout: Action.CommandTimeout): ReaderState {
        return if (current is ReaderState.Disconnected || current is UpdateReaderStates.Rebooting) current
        else DatecsReader.State.Disconnecting
    }
    /**
     * Same rule as for a command timeout.
     */
    private fun reduce(current: ReaderState, sent: Action.CommandNotSent): ReaderState {
        return if (current is ReaderState.Disconnected || current is UpdateReaderStates.Rebooting) current
        else DatecsReader.State.Disconnecting
    }
    private fun reduce(current: ReaderState, start: Action.ConfigurationStart): ReaderState {
        return if (current is DatecsReader.State.NotConfigured) DatecsReader.State.ConfigurationStarting(
            current.info,
            start.message,
            start.context
        )
        else current
    }
    /**
     * A batch can start from ConfigurationStarted or from a previous ConfigurationResult, so
     * configuration may run over several batches. Each batch starts with an empty response list.
     */
    private fun reduce(current: ReaderState, batch: Action.ConfigurationBatch): ReaderState {
        return when (current) {
            is DatecsReader.State.ConfigurationStarted -> DatecsReader.State.ConfigurationBatch(
                current.info,
                current.configurationContext,
                batch.commands,
                emptyList(),
                batch.context
            )

            is DatecsReader.State.ConfigurationResult -> DatecsReader.State.ConfigurationBatch(
                current.info,
                current.configurationContext,
                batch.commands,
                emptyList(),
                batch.context
            )

            else -> current
        }
    }
    /**
     * A failure is accepted from any configuration phase. Other states keep their value silently,
     * unlike most actions here, which go to throwIfConnected.
     */
    private fun reduce(current: ReaderState, failed: Action.ConfigurationFailed): ReaderState {
        return when (current) {
            is DatecsReader.State.ConfigurationStarted -> DatecsReader.State.ConfigurationFailing(
                current.info,
                failed.error,
                failed.message
            )

            is DatecsReader.State.ConfigurationBatch -> DatecsReader.State.ConfigurationFailing(
                current.info,
                failed.error,
                failed.message
            )

            is DatecsReader.State.ConfigurationCommunicationFinished -> DatecsReader.State.ConfigurationFailing(
                current.info,
                failed.error,
                failed.message
            )

            is DatecsReader.State.ConfigurationResult -> DatecsReader.State.ConfigurationFailing(
                current.info,
                failed.error,
                failed.message
            )

            else -> current
        }
    }
    private fun reduce(
        current: ReaderState,
        command: Action.FinishConfigurationCommand
    ): ReaderState {
        // Finishing is accepted only after a batch result, not while a batch is still running.
        return if (current is DatecsReader.State.ConfigurationResult) DatecsReader.State.ConfigurationCommunicationFinished(
            current.info,
            command.namedCommands,
            command.softwareUpdate,
            command.pinByPassSupport
        )
        else current
    }
    /**
     * From ConfigurationStarted, done goes straight to fetching update descriptors with no batch
     * in between.
     */
    private fun reduce(current: ReaderState, done: Action.ConfigurationDone): ReaderState {
        return when (current) {
            is DatecsReader.State.ConfigurationCommunicationFinished -> DatecsReader.State.FetchUpdateDescriptors(
                current.info,
                done.configuration
            )

            is DatecsReader.State.ConfigurationStarted -> DatecsReader.State.FetchUpdateDescriptors(
                current.info,
                done.configuration
            )

            else -> throwIfConnected(current, done)
        }
    }
    private fun reduce(current: ReaderState, result: Action.ConfigurationBatchResult): ReaderState {
        return if (current is DatecsReader.State.ConfigurationBatch) DatecsReader.State.ConfigurationResult(
            current.info,
            current.configurationContext,
            result.result,
            result.context
        )
        else throwIfConnected(current, result)
    }
    private fun reduce(
        current: ReaderState,
        state: Action.SetNotConfiguredState
    ): ReaderState {
        // The only way back to NotConfigured is from ConfigurationFailed, keeping the same info.
        return if (current is DatecsReader.State.ConfigurationFailed) DatecsReader.State.NotConfigured(
            current.info
        )
        else throwIfConnected(current, state)
    }
    private fun reduce(current: ReaderState, batch: Action.UpdateDescriptorsBatch): ReaderState {
        return if (current is DatecsReader.State.FetchUpdateDescriptors) DatecsReader.State.FetchUpdateDescriptorsBatch(
            current.info,
            current.configuration,
            batch.commands,
            emptyList(),
            batch.context
        )
        else throwIfConnected(current, batch)
    }
    /**
     * Done is accepted with or without a batch having run. The stats are built from the status
     * alone.
     */
    private fun reduce(current: ReaderState, done: Action.UpdateDescriptorsDone): ReaderState {
        return when {
            current is DatecsReader.State.FetchUpdateDescriptors -> DatecsReader.State.FetchingBatteryStats(
                current.info,
                current.configuration,
                CardReaderStats.create(updateStatus = done.status)
            )

            current is DatecsReader.State.FetchUpdateDescriptorsBatch -> DatecsReader.State.FetchingBatteryStats(
                current.info,
                current.configuration,
                CardReaderStats.create(updateStatus = done.status)
            )

            else -> throwIfConnected(current, done)
        }
    }
    /**
     * A failure to fetch update descriptors is reported as a configuration failure.
     */
    private fun reduce(current: ReaderState, failed: Action.UpdateDescriptorsFailed): ReaderState {
        return when {
            current is DatecsReader.State.FetchUpdateDescriptors -> DatecsReader.State.ConfigurationFailing(
                current.info,
                failed.error,
                failed.message
            )

            current is DatecsReader.State.FetchUpdateDescriptorsBatch -> DatecsReader.State.ConfigurationFailing(
                current.info,
                failed.error,
                failed.message
            )

            else -> throwIfConnected(current, failed)
        }
    }
    /**
     * A transaction may start while an update is started, batched or failed. Those states are
     * replaced, so their update progress is dropped.
     */
    private fun reduce(current: ReaderState, transaction: Action.StartTransaction): ReaderState {
        return when {
            current is DatecsReader.State.Ready -> DatecsReader.State.TransactionStarted(
                current.info, current.stats,
                current.configuration,
                transaction.transaction,
            )

            current is DatecsReader.State.WaitingForAmount -> DatecsReader.State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                transaction.transaction,
            )

            current is DatecsReader.State.UpdateStarted -> DatecsReader.State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                transaction.transaction,
            )

            current is DatecsReader.State.UpdateFailed -> DatecsReader.State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                transaction.transaction,
            )

            current is DatecsReader.State.UpdateBatch -> DatecsReader.State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                transaction.transaction,
            )

            // While an update batch is in flight, the state stays UpdateBatching. It keeps the
            // running command and only attaches the transaction, so the batch is not abandoned.
            current is DatecsReader.State.UpdateBatching -> DatecsReader.State.UpdateBatching(
                current.info,
                current.stats,
                current.configuration,
                current.command,
                transaction.transaction,
            )

            else -> throwIfConnected(current, transaction)
        }
    }
    /**
     * Any state of type HasFinalAmount can start the fetch. The batch begins with an empty
     * response list.
     */
    private fun reduce(current: ReaderState, batch: Action.DescriptorFetcherBatch): ReaderState {
        return if (current is DatecsReader.State.HasFinalAmount) DatecsReader.State.FetchDescriptorsBatch(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            batch.commands,
            emptyList(),
        )
        else throwIfConnected(
            current,
            batch
        )
    }
    private fun reduce(
        current: ReaderState,
        failed: Action.DescriptorFetcherFailed
    ): ReaderState {
        // A fetcher failure declines the transaction with the fetcher's reason.
        return if (current is DatecsReader.State.HasFinalAmount) DatecsReader.State.TransactionDeclined(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            null,
            failed.reason
        )
        else throwIfConnected(current, failed)
    }
    private fun reduce(
        current: ReaderState,
        descriptors: Action.SetHasDescriptors
    ): ReaderState {
        return when {
            // If the fetch was canceled, arriving descriptors are discarded and the transaction is
            // declined with the cancellation reason.
            current is DatecsReader.State.FetchDescriptorsCanceled -> DatecsReader.State.TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                null,
                current.reason
            )

            current is DatecsReader.State.FetchDescriptorsBatch -> DatecsReader.State.HasDescriptors(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                descriptors.descriptors,
            )

            else -> throwIfConnected(current, descriptors)
        }
    }
    private fun reduce(current: ReaderState, gratuity: Action.RequestGratuity): ReaderState {
        // A gratuity request for a different transaction id, or while not in a transaction state,
        // is ignored rather than passed to throwIfConnected.
        return if (current is TransactionReaderStates && current.transaction.id == gratuity.transaction.id) {
            when {

                // sequence.nextValue() runs on each request, so a retry from
                // GratuityErrorMessageShown sends a command with a new sequence number.
                current is DatecsReader.State.TransactionStarted -> DatecsReader.State.WaitingForGratuity(
                    current.info,
                    current.stats,
                    current.configuration,
                    gratuity.transaction,
                    gratuity.requestType,
                    gratuity.maxPercentage,
                    gratuity.allowCents,
                    gratuity.command.toCroneCommand(sequence.nextValue())
                )

                current is DatecsReader.State.GratuityErrorMessageShown -> DatecsReader.State.WaitingForGratuity(
                    current.info,
                    current.stats,
                    current.configuration,
                    gratuity.transaction,
                    gratuity.requestType,
                    gratuity.maxPercentage,
                    gratuity.allowCents,
                    gratuity.command.toCroneCommand(sequence.nextValue())
                )

                // A gratuity request arriving after the transaction was declined, failed or
                // completed leaves that final state unchanged.
                current is DatecsReader.State.TransactionDeclined -> current
                current is TransactionReaderStates.Failing -> current
                current is TransactionReaderStates.Completed -> current
                else -> throwIfConnected(current, gratuity)
            }

        } else {
            current
        }
    }
    private fun reduce(current: ReaderState, gratuity: Action.CancelGratuity): ReaderState {
        // Unlike RequestGratuity, a mismatched id or wrong state here goes to throwIfConnected
        // instead of being ignored.
        return if (current is DatecsReader.State.CancelGratuityRequested && current.transaction.id == gratuity.id) {
            // An in-app gratuity request is declined at once. Any other request moves to
            // CancelingGratuity and keeps the request type, maximum percentage and cents flag.
            if (current.transaction.gratuity is GratuityInfo.Requested && (current.transaction.gratuity as GratuityInfo.Requested).inApp) {
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    gratuity.reason
                )
            } else {
                DatecsReader.State.CancelingGratuity(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.requestType,
                    current.maxPercentage,
                    current.allowCents,
                    gratuity.reason,
                )
            }
        } else {
            throwIfConnected(current, gratuity)
        }
    }
    /**
     * A gratuity failure declines the transaction only from TransactionStarted or
     * GratuityProvided, and only for the matching id.
     */
    private fun reduce(current: ReaderState, gratuity: Action.FailGratuity): ReaderState {
        return when {
            current is DatecsReader.State.TransactionStarted && current.transaction.id == gratuity.id ->
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    gratuity.reason
                )

            current is DatecsReader.State.GratuityProvided && current.transaction.id == gratuity.id ->
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    gratuity.reason
                )

            else -> throwIfConnected(current, gratuity)
        }
    }
    /**
     * Card removal is accepted from three states, and only for the matching transaction. A removal
     * for another transaction, or in any other state, leaves the state unchanged.
     */
    private fun reduce(current: ReaderState, remove: RemoveCard): ReaderState =
            if (current is CardPresentStatus && current.transaction.id == remove.transactionId) {
                CardIsRemoved(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            } else if (current is ApprovedMessageShown && current.transaction.id == remove.transactionId) {
                // The card can be removed right after the approved message, without the
                // card-status query from GetCardStatus.
                CardIsRemoved(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            } else if (current is RemoveCardMessageShown && current.transaction.id == remove.transactionId) {
                CardIsRemoved(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            } else {
                current
            }
    private fun reduce(current: ReaderState, message: ShowRemoveCardMessage): ReaderState =
            if (current is RemoveCardState.CardStatus && current.transaction.id == message.command.transactionId) {
                ShowingRemoveCardMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload,
                        message.command
                )
            } else {
                current
            }
    private fun reduce(current: ReaderState, card: GetCardStatus): ReaderState =
            if (current is ApprovedMessageShown && current.transaction.id == card.transactionId) {
                WaitingCardStatus(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            } else {
                current
            }
    private fun reduce(current: ReaderState, failed: SetValidationFailed): ReaderState =
            if (current is TransactionValidating && current.transaction.id == failed.id) {
                // The same validation failure ends differently when the transaction has been
                // detached from the reader. In that case there is no reader-side decline to show.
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
            } else {
                current
            }
    private fun reduce(current: ReaderState, failed: TransactionSignatureFailed): ReaderState =
            if (current is TransactionSignatureCollectorState && current.transaction.id == failed.id) {
                TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        failed.reason
                )
            } else {
                current
            }
    private fun reduce(current: ReaderState, collected: TransactionSignatureCollected): ReaderState =
            if (current is SignatureCollecting && current.transaction.id == collected.id) {
                SignatureCollected(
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
            } else {
                current
            }
    private fun reduce(current: ReaderState, signature: TransactionRequireSignature): ReaderState =
            if (current is TransactionValidated) {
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
                // Unlike the id-checked reducers, which keep the state on a mismatch, a signature
                // request in any state other than TransactionValidated goes to throwIfConnected.
                // No transaction id is compared here.
                throwIfConnected(current, signature)
            }
    private fun reduce(current: ReaderState, restart: TransactionValidationRestart): ReaderState =
            if (current is TransactionValidating && current.transaction.id == restart.transaction.id) {
                // A restart while detached cannot re-run on the reader, so it fails with the
                // restart's reason.
                if (current.isDetachedFromReader) {
                    TransactionFailedDetachedFromReader(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            restart.failureReason
                    )
                } else {
                    // The restart goes back to the final-amount step using the transaction carried
                    // by the action, not the current one. The current transactionConfig is
                    // dropped.
                    HasFinalAmount(
                            current.info,
                            current.stats,
                            current.configuration,
                            restart.transaction
                    )
                }
            } else {
                current
            }
    private fun reduce(current: ReaderState, validated: SetTransactionValidated): ReaderState =
            if (current is TransactionValidating && current.transaction.id == validated.id) {
                // The detached flag is kept, so later steps still know whether the reader takes
                // part.
                TransactionValidated(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        validated.payload,
                        current.isDetachedFromReader
                )
            } else {
                current
            }
    private fun reduce(current: ReaderState, failed: TransactionAuthorizerFailed): ReaderState =
            if (current is TransactionAuthorizerState && current.transaction.id == failed.id) {
                // The order of these branches matters. If TxStop was already sent, or the auth was
                // already canceled, the failure ends as a decline. Any other authorizer state
                // first goes through TransactionCanceling, with sendTransactionResult set.
                when {
                    // TxStop has already been sent
                    current is TransactionAuthRequired && current.isTxStopped -> TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            failed.reason
                    )

                    current is TransactionAuthCanceled -> TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            failed.reason
                    )

                    else -> TransactionCanceling(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            failed.reason,
                            showFailureMessage = true,
                            completeEvent = null
                    )

                }
            } else {
                current
            }
    private fun reduce(current: ReaderState, command: TransactionAuthorizerRunCommand): ReaderState =
            if (current is TransactionAuthBatch) {
                TransactionAuthBatchWaiting(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.commands,
                        current.results,
                        current.events,
                        command.command
                )
            } else if (current is TransactionAuthBatchStandby) {
                TransactionAuthBatchWaiting(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.commands,
                        current.results,
                        current.events,
                        command.command
                )
            } else {
                throwIfConnected(current, command)
            }
    private fun reduce(current: ReaderState, batch: TransactionAuthorizerBatch): ReaderState =
            if (current is TransactionAuthCanceled && current.transaction.id == batch.id) {
                TransactionValidating(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        batch.transactionConfig,
                        listOf(current.event.rawData()),
                        isDetachedFromReader = false
                )
            } else if (current is TransactionAuthRequired && current.transaction.id == batch.id) {
                // internal state
                TransactionAuthBatch(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        batch.transactionConfig,
                        batch.commands,
                        listOf(),
                        listOf()
                )
            } else {
                current
            }
    private fun reduce(current: ReaderState, done: TransactionAuthorizerBatchDone): ReaderState =
            if (current is TransactionAuthBatch) {
                TransactionAuthBatchDone(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig
                )
            } else if (current is TransactionAuthBatchStandby) {
                TransactionAuthBatchDone(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig
                )
            } else if (current is OnlinePinEntrance
                    || current is TransactionAuthBatchDone) {
                current
            } else {
                throwIfConnected(current, done)
            }
    private fun reduce(current: ReaderState, auth: RequestAuth): ReaderState =
            if (current is TransactionConfirmedByReader && current.transaction.id == auth.id) {
                TransactionAuthRequired(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        auth.config,
                        auth.response
                )
            } else {
                throwIfConnected(current, auth)
            }
    private fun reduce(current: ReaderState, validation: RequestValidation): ReaderState =
            if (current is TransactionCanceledByReader && current.transaction.id == validation.id) {
                TransactionValidating(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        validation.config,
                        validation.response,
                        isDetachedFromReader = false
                )
            } else {
                throwIfConnected(current, validation)
            }
    private fun reduce(current: ReaderState, transaction: InitTransaction): ReaderState =
            if (current is HasDescriptors) {
                TransactionFetchingCardState(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.descriptors,
                    transaction.context,
                    transaction.command.toCroneCommand(sequence.nextValue())
                )
            } else {
                throwIfConnected(current, transaction)
            }
    private fun reduce(
            current: ReaderState,
            amount: SetFinalAmount
    ): ReaderState =
            if (current is HasGratuityValue && current.transaction.id == amount.transaction.id) {
                // The transaction from the action replaces the current one, so any amount changes
                // it carries take effect here.
                HasFinalAmount(
                        current.info,
                        current.stats,
                        current.configuration,
                        amount.transaction
                )
            } else if (current is InstallmentSelected && current.transaction.id == amount.transaction.id) {
                HasFinalAmount(
                        current.info,
                        current.stats,
                        current.configuration,
                        amount.transaction
                )
            } else {
                throwIfConnected(current, amount)
            }
    private fun reduce(
            current: ReaderState,
            installment: SelectInstallment
    ): ReaderState =
            if (current is WaitingForInstallment && current.transaction.id == installment.id) {
                InstallmentSelected(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        installment.option
                )
            } else {
                throwIfConnected(current, installment)
            }
    private fun reduce(current: ReaderState, installment: WaitForInstallment): ReaderState =
            if (current is HasGratuityValue && current.transaction.id == installment.id) {
                // The last argument starts as null when the waiting message is shown.
                ShowingWaitingForInstallmentMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        installment.options,
                        installment.message,
                        null
                )
            } else {
                throwIfConnected(current, installment)
            }
    private fun reduce(current: ReaderState, installment: FailInstallment): ReaderState =
            if (current is HasGratuityValue && current.transaction.id == installment.id) {
                // This state has no transactionConfig yet, so the decline is built with null.
                TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        installment.reason
                )
            } else if (current is WaitingForInstallment && current.transaction.id == installment.id) {
                // The same decline applies whether the installment step had started or not.
                TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        installment.reason
                )
            } else {
                throwIfConnected(current, installment)
            }
    private fun reduce(current: ReaderState, value: SetGratuityValue): ReaderState =
            if (current is TransactionStarted && current.transaction.id == value.transaction.id) {
                HasGratuityValue(
                        current.info,
                        current.stats,
                        current.configuration,
                        value.transaction
                )
            } else if (current is GratuityProvided && current.transaction.id == value.transaction.id) {
                HasGratuityValue(
                        current.info,
                        current.stats,
                        current.configuration,
                        value.transaction
                )
            } else {
                throwIfConnected(current, value)
            }
    private fun reduce(current: ReaderState, message: ShowGratuityErrorMessage): ReaderState =
            if (current is GratuityProvided && current.transaction.id == message.id) {
                ShowingGratuityErrorMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.requestType,
                        current.maxPercentage,
                        current.allowCents,
                        message.error,
                        message.message
                )
            } else {
                throwIfConnected(current, message)
            }
    private fun reduce(current: ReaderState, wakeUp: WakeUp): ReaderState =
            if (current is Sleeping) {
                // The cnValue is carried into WakingUp.
                WakingUp(current.cnValue)
            } else {
                current
            }
    private fun reduce(current: ReaderState, chain: SendWakeupChain): ReaderState =
            if (current is WakingUp) {
                AwaitingAwake(chain.data)
            } else {
                throwIfConnected(current, chain)
            }
    private fun reduce(current: ReaderState, failed: InitTransactionFailed): ReaderState =
            if (current is HasDescriptors) {
                TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        failed.reason
                )
            } else if (current is TransactionInitializationFailed) {
                TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        failed.reason
                )
            } else {
                throwIfConnected(current, failed)
            }
  private fun reduce(current: ReaderState, message: Action.ShowApprovedMessage): ReaderState {
    // Only an approval for the same transaction id shows the message, so a late message for an
    // earlier transaction leaves the state unchanged.
    return if (current is TransactionReaderStates.Approved && current.transaction.id == message.transactionId) {
      DatecsReader.State.DisplayApprovedMessage(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.transactionConfig,
        current.payload,
        message.message
      )
    } else current
  }
  private fun reduce(current: ReaderState, shown: Action.SetApprovedMessageShown): ReaderState {
    // The shown acknowledgement is accepted from Approved as well as from ShowingApprovedMessage,
    // so a transaction whose message step never ran can still reach ApprovedMessageShown.
    return if (current is DatecsReader.State.ShowingApprovedMessage && current.transaction.id == shown.transactionId) {
      DatecsReader.State.ApprovedMessageShown(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.transactionConfig,
        current.payload
      )
    } else if (current is TransactionReaderStates.Approved && current.transaction.id == shown.transactionId) {
      DatecsReader.State.ApprovedMessageShown(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.transactionConfig,
        current.payload
      )
    } else {
      current
    }
  }
  private fun reduce(current: ReaderState, message: Action.ShowPaymentCanceledMessage): ReaderState {
    return if (current is DatecsReader.State.TransactionDeclined && current.transaction.id == message.transactionId) {
      // With showFailureMessage off, the message text is dropped and the state goes straight to
      // PaymentCanceledMessageShown, so CompleteTransaction can follow without a display step.
      if (current.showFailureMessage) {
        DatecsReader.State.ShowingPaymentCanceledMessage(
          current.info,
          current.stats,
          current.configuration,
          current.transaction,
          current.reason,
          message.message
        )
      } else {
        DatecsReader.State.PaymentCanceledMessageShown(
          current.info,
          current.stats,
          current.configuration,
          current.transaction,
          current.reason
        )
      }
    } else {
      current
    }
  }
  private fun reduce(current: ReaderState, message: Action.ShowThankYouMessage): ReaderState {
    return if (current is DatecsReader.State.CardIsRemoved && current.transaction.id == message.transactionId) {
      DatecsReader.State.ShowingThankYouMessage(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.transactionConfig,
        current.payload,
        message.message
      )
    } else current
  }
  private fun reduce(current: ReaderState, approved: Action.TransactionApproved): ReaderState {
    // A matching id moves to TransactionApproved with the payload from the action. A mismatched id
    // in these two states leaves the state unchanged, and every other state goes to
    // throwIfConnected.
    return if (current is DatecsReader.State.TransactionValidated) {
      if (current.transaction.id == approved.id) {
        DatecsReader.State.TransactionApproved(
          current.info,
          current.stats,
          current.configuration,
          current.transaction,
          current.transactionConfig,
          approved.payload,
          current.isDetachedFromReader
        )
      } else current
    } else if (current is DatecsReader.State.SignatureCollected) {
      if (current.transaction.id == approved.id) {
        DatecsReader.State.TransactionApproved(
          current.info,
          current.stats,
          current.configuration,
          current.transaction,
          current.transactionConfig,
          approved.payload,
          current.isDetachedFromReader
        )
      } else current
    } else {
      throwIfConnected(current, approved)
    }
  }
  private fun reduce(current: ReaderState, transaction: Action.CancelTransaction): ReaderState {
    // A cancel for a non-transaction state, or for a different transaction id, is a silent no-op
    // rather than an error.
    if (current !is TransactionReaderStates) {
      return current
    }
    if (current.transaction.id != transaction.transactionId) {
      return current
    }

    // Some states keep their type and only record the cancel reason instead of declining at once:
    // the installment message, the gratuity error message, card-state fetching and initializing.
    // States not listed here ignore the cancel.
    return when (current) {
      is DatecsReader.State.TransactionStarted -> DatecsReader.State.TransactionDeclined(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        null,
        transaction.reason,
        true
      )
      is DatecsReader.State.ShowingWaitingForInstallmentMessage -> DatecsReader.State.ShowingWaitingForInstallmentMessage(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.options,
        current.message,
        transaction.reason
      )
      is DatecsReader.State.WaitingForInstallment -> DatecsReader.State.TransactionDeclined(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        null,
        transaction.reason
      )
      is DatecsReader.State.FetchDescriptorsBatch -> DatecsReader.State.FetchDescriptorsCanceled(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        transaction.reason
      )
      is DatecsReader.State.HasDescriptors -> DatecsReader.State.TransactionDeclined(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        null,
        transaction.reason,
        true
      )
      is DatecsReader.State.WaitingForGratuity -> DatecsReader.State.CancelGratuityRequested(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.requestType,
        current.maxPercentage,
        current.allowCents,
        transaction.reason
      )
      is DatecsReader.State.ShowingGratuityErrorMessage -> DatecsReader.State.ShowingGratuityErrorMessage(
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
      is DatecsReader.State.GratuityErrorMessageShown -> DatecsReader.State.TransactionDeclined(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        null,
        transaction.reason,
        true
      )
      is DatecsReader.State.TransactionFetchingCardState -> DatecsReader.State.TransactionFetchingCardState(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.descriptors,
        current.context,
        current.command,
        transaction.reason
      )
      is DatecsReader.State.TransactionInitializing -> DatecsReader.State.TransactionInitializing(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.descriptors,
        current.context,
        current.command,
        transaction.reason
      )
      is DatecsReader.State.TransactionInitialized -> DatecsReader.State.TransactionCanceling(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        transaction.reason,
        false
      )
      is DatecsReader.State.TransactionMessageFromReader -> DatecsReader.State.TransactionCanceling(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        transaction.reason,
        false
      )
      is DatecsReader.State.PinEntrance -> DatecsReader.State.PinEntranceCanceledByApp(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.digits,
        current.descriptors,
        current.context
      )
      is DatecsReader.State.OnlinePinEntrance -> DatecsReader.State.OnlinePinEntranceCanceledByApp(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.digits,
        current.transactionConfig
      )
      is DatecsReader.State.SignatureCollecting -> DatecsReader.State.SignatureCanceled(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.transactionConfig,
        current.merchantInfo,
        current.payload
      )
      else -> current
    }
  }
  private fun reduce(current: ReaderState, ready: Action.SetReady): ReaderState {
    return if (current is DatecsReader.State.Configured) {
      // The crash hub is told the reader is ready only on the first switch from Configured, not
      // when leaving WaitingForAmount.
      DatecsV2CrashHub.onReaderReady(peripheral.address)
      DatecsReader.State.SwitchingToReady(
        current.info,
        current.stats,
        current.configuration,
        ready.message
      )
    } else if (current is DatecsReader.State.WaitingForAmount) {
      DatecsReader.State.SwitchingToReady(
        current.info,
        current.stats,
        current.configuration,
        ready.message
      )
    } else if (current is DatecsReader.State.SwitchingToReady || current is DatecsReader.State.SwitchingToWaitingForAmount) {
      current
    } else {
      throwIfConnected(current, ready)
    }
  }
  private fun reduce(current: ReaderState, amount: Action.SetWaitingForAmount): ReaderState {
    return if (current is DatecsReader.State.Configured) {
      DatecsReader.State.SwitchingToWaitingForAmount(
        current.info,
        current.stats,
        current.configuration,
        amount.message
      )
    } else if (current is DatecsReader.State.Ready) {
      DatecsReader.State.SwitchingToWaitingForAmount(
        current.info,
        current.stats,
        current.configuration,
        amount.message
      )
    } else if (current is DatecsReader.State.SwitchingToReady || current is DatecsReader.State.SwitchingToWaitingForAmount) {
      current
    } else {
      throwIfConnected(current, amount)
    }
  }
  /**
   * Updating can start only from Configured, and any other state goes to throwIfConnected.
   */
  private fun reduce(current: ReaderState, updating: Action.SetUpdating): ReaderState {
    return if (current is DatecsReader.State.Configured) {
      DatecsReader.State.SwitchingToUpdating(
        current.info,
        current.stats,
        current.configuration,
        updating.message
      )
    } else {
      throwIfConnected(current, updating)
    }
  }
  private fun reduce(current: ReaderState, transaction: Action.CompleteTransaction): ReaderState {
    return if (current is DatecsReader.State.ThankYouMessageShown) {
      if (current.transaction.id == transaction.transactionId) {
        DatecsReader.State.TransactionCompleted(
          current.info,
          current.stats,
          current.configuration,
          current.transaction
        )
      } else current
    } else if (current is DatecsReader.State.PaymentCanceledMessageShown) {
      if (current.transaction.id == transaction.transactionId) {
        DatecsReader.State.TransactionCompleted(
          current.info,
          current.stats,
          current.configuration,
          current.transaction
        )
      } else current
    } else if (current is DatecsReader.State.TransactionApproved) {
      if (current.transaction.id == transaction.transactionId) {
        // Only an approval detached from the reader may complete from here. An attached approval
        // must go on to ThankYouMessageShown first, so completing it directly throws
        // UnexpectedActionForState even when the transaction id matches.
        if (current.isDetachedFromReader) {
          DatecsReader.State.TransactionCompletedDetachedFromReader(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.transactionConfig,
            current.payload
          )
        } else {
          throw UnexpectedActionForState(current, transaction)
        }
      } else current
    } else if (current is DatecsReader.State.Disconnecting || current is DatecsReader.State.Disconnected || current is DatecsReader.State.Sleeping) {
      current
    } else {
      throwIfConnected(current, transaction)
    }
  }
  private fun reduce(current: ReaderState, transaction: Action.StopTransaction): ReaderState {
    // Stopping is accepted only after TransactionCompleted. FetchingBatteryStats takes info,
    // configuration and stats in that order, unlike the other states here.
    return if (current is DatecsReader.State.TransactionCompleted) {
      DatecsReader.State.FetchingBatteryStats(current.info, current.configuration, current.stats)
    } else {
      throwIfConnected(current, transaction)
    }
  }
    /**
     * Each action's toString returns only its name, so the byte arrays, commands and configuration
     * it carries are never printed in logs. StartTransaction, TransactionApproved and
     * RequestGratuity add the transaction id.
     */
    sealed class Action {
        object Connect : Action() {
            override fun toString() = "Connect"
        }
        object Connected : Action() {
            override fun toString() = "Connected"
        }
        class AwaitingRx(val cnData: ByteArray) : Action() {
            override fun toString() = "AwaitingRx"
        }
        object WakeUp : Action() {
            override fun toString() = "WakeUp"
        }
        class SendWakeupChain(val data: ByteArray) : Action() {
            override fun toString(): String = "SendWakeupChain"
        }
        object Disconnect : Action() {
            override fun toString() = "Disconnect"
        }
        object DisconnectTransport : Action() {
            override fun toString() = "DisconnectTransport"
        }
        class Request(val command: ReaderCommand) : Action() {
            override fun toString() = "Request"
        }
        class Response(val request: CroneCommand?, val response: CroneCommand) : Action() {
            override fun toString() = "Response"
        }
        class SetEncryption(val encryption: ChannelEncryption) : Action() {
            override fun toString() = "SetEncryption"

        }
        object SetKeyIsInvalid : Action() {
            override fun toString() = "SetKeyIsInvalid"
        }
        object CommandTimeout : Action() {
            override fun toString() = "CommandTimeout"
        }
        object CommandNotSent : Action() {
            override fun toString() = "CommandNotSent"
        }
        object CheckSleep : Action() {
            override fun toString() = "CheckSleep"
        }
        class ConfigurationStart(
            val message: String,
            val context: ReaderConfigurator.ConfigurationContext
        ) : Action() {
            override fun toString() = "StartConfiguration"
        }
        class ConfigurationBatch(
            val commands: List<ParametrisedCommand>,
            val context: String
        ) : Action() {
            override fun toString() = "ConfigurationBatch"
        }
        class ConfigurationBatchResult(
            val result: List<ByteArray>,
            val context: String
        ) : Action() {
            override fun toString() = "ConfigurationBatchResult"
        }
        class FinishConfigurationCommand(
            val namedCommands: Map<String, NamedCommand>,
            val softwareUpdate: ReaderSoftwareUpdate,
            val pinByPassSupport: PinByPassSupported
        ) : Action() {
            override fun toString() = "FinishConfigurationCommand"
        }
        class ConfigurationFailed(
            val error: ReaderConfigurator.Error,
            val message: String
        ) : Action() {
            override fun toString() = "ConfigurationFailed"
        }
        class ConfigurationDone(
            val configuration: ReaderConfiguration
        ) : Action() {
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
        class UpdateDescriptorsFailed(
            val error: ReaderConfigurator.Error,
            val message: String
        ) : Action() {
            override fun toString() = "UpdateDescriptorsFailed"
        }
        /**
         * No toString override, so logs show the default class name and hash, and the message is
         * not included.
         */
        class SetReady(val message: String) : Action()
        class SetWaitingForAmount(val message: String) : Action()
        class StartTransaction(val transaction: TransactionInfo) : Action() {
            override fun toString() = "StartTransaction[${transaction.id}]"
        }
        class TransactionApproved(val id: UUID, val payload: TransactionApprovedPayload) : Action() {
            override fun toString() = "TransactionApproved[$id]"
        }
        class RequestGratuity(
            val transaction: TransactionInfo,
            val requestType: GratuityRequestType,
            val maxPercentage: Int,
            val allowCents: Boolean,
            val command: ParametrisedCommand.Builder
        ) : Action() {
            override fun toString() = "RequestGratuity[${transaction.id}]"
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
     * States outside ReaderState.Updating come back unchanged. Updating states other than
     * UpdateStarted are passed to throwIfConnected with the action.
     */
    private fun reduce(current: ReaderState, progress: Action.UpdateSetInProgress): ReaderState =
        if (current is ReaderState.Updating) {
            when (current) {
                is DatecsReader.State.UpdateStarted -> {
                    // Only a Preparing status becomes InProgress, and it starts with empty
                    // progress; any later status keeps the current state, so a repeated
                    // UpdateSetInProgress changes nothing.
                    if (current.stats.updateStatus is DatecsSoftwareUpdater.Status.Preparing) {
                        val status =
                            DatecsSoftwareUpdater.Status.InProgress(
                                results = emptyList(),
                                commands = progress.commands,
                                context = progress.context
                            )

                        DatecsReader.State.UpdateStarted(
                            current.info,
                            current.stats.copy(updateStatus = status),
                            current.configuration
                        )
                    } else current
                }
                else -> throwIfConnected(current, progress)
            }
        } else current
    private fun reduce(current: ReaderState, failed: Action.UpdateSetFailed): ReaderState =
        if (current is ReaderState.Updating) {
            when (current) {
                is DatecsReader.State.UpdateStarted -> {
                    // The failure keeps info, stats and configuration, so a later UpdateRestart
                    // can resume from UpdateFailed with them.
                    DatecsReader.State.UpdateFailed(current.info, current.stats, current.configuration, failed.error)
                }
                is UpdateReaderStates -> current
                else -> throwIfConnected(current, failed)
            }
        } else current
    /**
     * Unlike the other update reducers, this one has no ReaderState.Updating guard; every state
     * that is not UpdateStarted or UpdateFailed comes back unchanged.
     */
    private fun reduce(current: ReaderState, restart: Action.UpdateRestart): ReaderState = when (current) {
        is DatecsReader.State.UpdateStarted -> {
            if (current.stats.updateStatus is DatecsSoftwareUpdater.Status.Preparing) {
                // Builds a new UpdateStarted from the same fields, so a restart while still
                // Preparing keeps the stats as they were.
                DatecsReader.State.UpdateStarted(current.info, current.stats, current.configuration)
            } else current
        }
        is DatecsReader.State.UpdateFailed -> {
            // Restarting from UpdateFailed returns to UpdateStarted with the same info, stats and
            // configuration, and the failure's error is not carried over.
            DatecsReader.State.UpdateStarted(current.info, current.stats, current.configuration)
        }
        else -> current
    }
    private fun reduce(current: ReaderState, batch: Action.UpdateSetBatch): ReaderState =
        if (current is ReaderState.Updating) {
            when (current) {
                is DatecsReader.State.UpdateStarted -> {
                    DatecsReader.State.UpdateBatch(current.info, current.stats, current.configuration)
                }
                else -> throwIfConnected(current, batch)
            }
        } else current
    private fun reduce(current: ReaderState, command: Action.UpdateRunCommand): ReaderState =
        if (current is ReaderState.Updating) {
            when (current) {
                is DatecsReader.State.UpdateBatch -> {
                    // A command may run only from UpdateBatch; the command is stored in the new
                    // UpdateBatching state.
                    DatecsReader.State.UpdateBatching(current.info, current.stats, current.configuration, command.command)
                }
                else -> throwIfConnected(current, command)
            }
        } else current
    private fun reduce(current: ReaderState, rebooting: Action.UpdateSetRebooting): ReaderState =
        if (current is ReaderState.Updating) {
            when (current) {
                is DatecsReader.State.UpdateBatch -> {
                    // Rebooting is also entered only from UpdateBatch, carrying the action's
                    // command.
                    DatecsReader.State.UpdateRebooting(current.info, current.stats, current.configuration, rebooting.command)
                }
                else -> throwIfConnected(current, rebooting)
            }
        } else current
    private fun reduce(current: ReaderState, reconnect: Action.UpdateReconnect): ReaderState =
        if (current is ReaderState.Updating) {
            when (current) {
                is DatecsReader.State.UpdateApplying -> {
                    // Reconnecting is entered only from UpdateApplying.
                    DatecsReader.State.UpdateReconnecting(current.info, current.stats, current.configuration)
                }
                else -> throwIfConnected(current, reconnect)
            }
        } else current
    /**
     * Only Rebooting reacts to the timeout; in any other state, including after a reconnect has
     * started, a timeout that arrives late is ignored.
     */
    private fun reduce(current: ReaderState, timeout: Action.UpdateRebootTimeout): ReaderState = when (current) {
        is UpdateReaderStates.Rebooting -> DatecsReader.State.Disconnecting
        else -> current
    }
    /**
     * Only TransactionMessageFromReader moves to TransactionInitialized, with the action's
     * transaction in place of the current one; descriptors and context are kept.
     */
    private fun reduce(current: ReaderState, transaction: Action.UpdateTransaction): ReaderState = when (current) {
        is DatecsReader.State.TransactionMessageFromReader -> DatecsReader.State.TransactionInitialized(
            current.info,
            current.stats,
            current.configuration,
            transaction.transaction,
            current.descriptors,
            current.context
        )
        else -> current
    }
    // Sends the command only while the reader is in state T, otherwise logs that it was dropped
    private inline fun <reified T : ReaderState> doSendIfInState(current: ReaderState, command: ReaderCommand) {
        // `is T` needs T to be reified, which is why the function is inline. A command for another
        // state is logged and dropped, not queued.
        when (current) {
            is T -> doSend(command)
            else -> {
                // This reads logger, so it throws UninitializedPropertyAccessException if it runs
                // before logger is assigned.
                logger.d("Command: ${command::class.java.simpleName} was dropped. Condition is not met.")
            }
        }
    }
}

/**
 * State refers to DatecsReader.State throughout this file.
 */
