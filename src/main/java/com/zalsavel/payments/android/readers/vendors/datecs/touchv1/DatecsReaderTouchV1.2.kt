package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderWithAccessibilitySupport
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State
import com.zalsavel.payments.android.readers.vendors.datecs.SequenceNumberImpl
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toDeviceInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toGratuityAmount

class DatecsReaderTouchV1(
    private val name: String,
    private val modes: () -> List<AccessibilityModeType>,
    private val accessibilityConfigurator: (AccessibilityModeType) -> List<AccessibilityModeConfig>,
    private val loop: EventsLoop,
    private val transport: ReaderTouchV1Transport,
    initialState: State
) : DatecsReader, ReaderWithAccessibilitySupport {

    /**
     * Thrown from inside the reducer when a response reaches a state that has no transition for
     * it. It extends AssertionError, so it is not caught by handlers that only catch Exception.
     */
    class UnexpectedResponseForState(current: ReaderState, response: CroneCommand) : AssertionError("Command $response is not expected in state $current")

    private val logger = Log.datecsReaderTouchV1

    private val sequence = SequenceNumberImpl()

    override val state: MutableState<ReaderState> = MutableState.create(initialState, ::mutate)

    /**
     * Each transport state is turned into exactly one reader action, so all transport events go
     * through the same reducer.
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
            }
        }
    }

    /**
     * Every transport event goes through here. The next state is computed from the current one
     * inside state.update, and each transition is logged with the action that caused it.
     */
    private fun action(action: Action): Boolean {
        return state.update { current ->
            val new = reduce(current, action)
            logger.d("State: $current -> $new. Action: $action")
            new
        }
    }

    private fun doSend(command: ReaderCommand) {
        // Each outgoing command takes a fresh sequence number. onConfigurationResponse uses that
        // number to match a response to the command it answers.
        transport.command(ReaderTouchV1Transport.Command.Send(command.toCroneCommand(sequence.nextValue())))
    }

    /**
     * AttachedToTransport and Connecting count as not connected, because the reader has not
     * finished connecting yet. Disconnecting and Disconnected count as not connected as well.
     */
    private fun ReaderState.isConnected(): Boolean {
        return this !is State.Disconnecting &&
            this !is State.Disconnected &&
            this !is State.AttachedToTransport &&
            this !is State.Connecting
    }

    private fun onCaptureGratuity(current: ReaderState, response: CroneCommand): ReaderState {
        return if (current is State.WaitingForGratuity) {
            // The amount is only decoded on success. Every failure status reports an amount of 0.
            val amount = if (response.status == 0) {
                response.toGratuityAmount()
            } else {
                0L
            }

            // 0, 9 and 18 map to specific outcomes. Any other status, including ones not listed
            // here, becomes GeneralError.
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
        } else if (current is State.CancelingGratuity) {
            // A reply that arrives after gratuity was cancelled ends the transaction as declined.
            // The reply's status is ignored, the stored reason is used, and no descriptors are
            // attached.
            State.TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                descriptors = null,
                reason = current.reason
            )
        } else {
            // A gratuity reply in any other state is ignored.
            current
        }
    }

    /**
     * This records a card presentation only in idle states and in transaction states that are not
     * yet reading the card. All other states are returned unchanged.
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
     * The response content is not read, because removal always means NotPresented. This applies in
     * more states than presentation does, including PIN entry and the remove-card message states.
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

    private fun onCardStatus(current: ReaderState, response: CroneCommand): ReaderState {
        // A card status reply is only accepted with status 0 and a payload of exactly one byte.
        // Any other shape disconnects the reader, whatever the current state is.
        return if (response.status == 0 && response.size == 1) {
            // Only the byte value 1 means a card is inserted. Every other value is treated as no
            // card.
            val cardState = if (response[0] == 1.toByte()) {
                CardPresenceState.CardInserted
            } else {
                CardPresenceState.NotPresented
            }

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
     * The charging flag is only updated while the reader is idle or waiting for an amount. In any
     * other state the update is dropped rather than deferred.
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
     * A response is only appended when its sequence matches the command in flight. This drops
     * stale or unsolicited replies, including any reply that arrives when no command is pending.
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

    private fun onDeviceCvmRequired(current: ReaderState, command: CroneCommand): ReaderState {
        // A non-zero status is ignored, and the state does not change.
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
                    current
                }
                else -> current
            }
        }
    }

    private fun onDeviceInfo(current: ReaderState, command: CroneCommand): ReaderState {
        // A failed info reply, or one without a serial or software version, marks the reader
        // Invalid. This happens whatever state the reader is in.
        if (command.status != 0) {
            return State.Invalid
        }

        val info = command.toDeviceInfo()

        if (info.serial == null || info.software == null) {
            return State.Invalid
        }

        return when (current) {
            is State.Unknown -> {
                // These capabilities are fixed for this model and are not read from the reply.
                val capabilities = ReaderCapabilities(
                    hasDisplay = false,
                    hasPrinter = true,
                    hasPowerButton = false,
                    hasCardReader = true,
                    tapToPayOnAndroidSupport = false
                )

                val mInfo = CardReaderInfo(
                    model = ReaderModel.DatecsTouchV1,
                    name = name,
                    color = ReaderColor.Unknown,
                    serial = info.serial,
                    capabilities = capabilities,
                    softwareVersion = info.software
                )
                State.NotConfigured(mInfo)
            }
            is State.FetchingBatteryStats -> {
                State.FetchingCardPresenceStats(
                    info = current.info,
                    configuration = current.configuration,
                    stats = current.stats.copy(batteryState = info.batteryState)
                )
            }
            else -> current
        }
    }

}
