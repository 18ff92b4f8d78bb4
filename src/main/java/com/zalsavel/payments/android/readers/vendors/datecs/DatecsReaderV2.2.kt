package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toGratuityAmount

internal class DatecsReaderV2(
    private val peripheral: Peripheral,
    private val name: String,
    private val color: ReaderColor,
    private val loop: EventsLoop,
    private val transport: ReaderV2Transport,
    initialState: State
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
                    amount = amount,
                    status = status
                )
            }
            is State.CancelingGratuity ->
                State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    status = null,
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
            sharedSecret = sharedSecret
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

}

/**
 * State refers to DatecsReader.State throughout this file.
 */
typealias State = DatecsReader.State
