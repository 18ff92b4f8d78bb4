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
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toDeviceInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toGratuityAmount

/**
 * Reader state machine for DatecsV1 readers. Transport events become Actions, and reduce() folds
 * each one into a new ReaderState.
 */
internal class DatecsReaderV1(
        private val peripheral: Peripheral,
        private val name: String,
        private val loop: EventsLoop,
        private val transport: ReaderV1Transport,
        initialState: DatecsReader.State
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
            DatecsReader.State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, postCondition = null, reason = current.reason)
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

            is DatecsReader.State.FetchingBatteryStats -> DatecsReader.State.FetchingCardPresenceStats(current.info, current.configuration, current.stats.copy(battery = info.batteryState))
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

}
