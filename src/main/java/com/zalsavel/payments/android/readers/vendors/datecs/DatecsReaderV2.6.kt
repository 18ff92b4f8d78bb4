package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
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
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder
import com.zalsavel.payments.android.readers.vendors.datecs.crone.buildDisplayTextPayload
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand

/*
 * Maps each reader state change to the commands sent over the transport
 * and to the actions posted to the loop.
 */
internal class DatecsReaderV2 : DatecsReader {

    private val peripheral: Peripheral
    private val name: String

    private val loop: EventsLoop

    private val transport: ReaderV2Transport

    /**
     * Each command built here takes the next value, so sends that were skipped do not use up a
     * number.
     */
    private val sequence: SequenceNumberImpl

    /**
     * Added in AttachedToTransport and removed in Disconnected, so transport state changes are
     * observed only between those two states.
     */
    private val transportObserver: StateObserver<ReaderV2Transport.State>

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
                    ReaderV2Transport.Command.Send(toCroneCommand(DatecsReaderCommand.VerifyKey(state.encryption.kcv), sequence.nextValue())),
                )
            is ConfigurationStarting -> {
                // 0x0501 always goes out with a display-text payload at font 3. States without a
                // same-kind guard, like this one, resend it every time they are entered.
                transport.command(
                    ReaderV2Transport.Command.Send(
                        CommandBuilder(sequence.nextValue(), 0x0501)
                            .data(bytes = buildDisplayTextPayload(state.message, font = 3))
                            .build(),
                    ),
                )
            }
            is ConfigurationFailing -> {
                transport.command(
                    ReaderV2Transport.Command.Send(
                        CommandBuilder(sequence.nextValue(), 0x0501)
                            .data(bytes = buildDisplayTextPayload(state.message, font = 3))
                            .build(),
                    ),
                )
            }
            is AwaitingAwake -> {
                // The wake-up chain carried by the state is passed to the transport as it is.
                transport.command(ReaderV2Transport.Command.WakeUp(state.wakeUpChain))
            }
            is FetchingBatteryStats -> {
                transport.command(ReaderV2Transport.Command.Send(toCroneCommand(ManagerReaderCommand.GetInfo, sequence.nextValue())))
            }
            is FetchingCardPresenceStats -> {
                // The same 0x0102 request is also sent on entering TransactionFetchingCardState
                // and WaitingCardStatus.
                transport.command(ReaderV2Transport.Command.Send(CommandBuilder(sequence.nextValue(), 0x0102).build()))
            }
            is SwitchingToReady -> {
                when (old) {
                    is SwitchingToReady -> {
                        // no action
                    }
                    else -> {
                        transport.command(
                            ReaderV2Transport.Command.Send(
                                CommandBuilder(sequence.nextValue(), 0x0501)
                                    .data(bytes = buildDisplayTextPayload(state.message, font = 3))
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
                                CommandBuilder(sequence.nextValue(), 0x0501)
                                    .data(bytes = buildDisplayTextPayload(state.message, font = 3))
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
                        transport.command(ReaderV2Transport.Command.Send(CommandBuilder(sequence.nextValue(), 0x0102).build()))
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
                        transport.command(ReaderV2Transport.Command.Send(CommandBuilder(sequence.nextValue(), 0x0406).build()))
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
                                CommandBuilder(sequence.nextValue(), 0x0501)
                                    .data(bytes = buildDisplayTextPayload(state.message, font = 3))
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
                                CommandBuilder(sequence.nextValue(), 0x0501)
                                    .data(bytes = buildDisplayTextPayload(state.message, font = 3))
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
                        transport.command(ReaderV2Transport.Command.Send(toCroneCommand(state.command, sequence.nextValue())))
                    }
                }
            }
            is PinEntranceCanceledByApp,
            is OnlinePinEntranceCanceledByApp,
            -> {
                // The cancel is skipped only when the previous state was PinEntranceCanceledByApp,
                // whichever of the two cancel states is being entered.
                when (old) {
                    is PinEntranceCanceledByApp -> { // no action
                    }
                    else -> {
                        // 0x0403 is the same command sent on entering TransactionCanceling.
                        transport.command(ReaderV2Transport.Command.Send(CommandBuilder(sequence.nextValue(), 0x0403).build()))
                    }
                }
            }
            is SignatureCollecting -> {
                transport.command(
                    ReaderV2Transport.Command.Send(
                        CommandBuilder(sequence.nextValue(), 0x0501)
                            .data(bytes = buildDisplayTextPayload(state.message, font = 3))
                            .build(),
                    ),
                )
            }
            is WaitingCardStatus -> {
                when (old) {
                    is WaitingCardStatus -> { // no action
                    }
                    else -> {
                        transport.command(ReaderV2Transport.Command.Send(CommandBuilder(sequence.nextValue(), 0x0102).build()))
                    }
                }
            }
            is ShowingRemoveCardMessage -> {
                when (old) {
                    is ShowingRemoveCardMessage -> { // no action
                    }
                    else ->
                        transport.command(
                            ReaderV2Transport.Command.Send(toCroneCommand(state.command, sequence.nextValue())),
                        )
                }
            }
            is DisplayApprovedMessage -> {
                // No same-kind guard here, so a repeated DisplayApprovedMessage sends the text
                // again. The same holds for the thank-you and payment-canceled messages.
                transport.command(
                    ReaderV2Transport.Command.Send(
                        CommandBuilder(sequence.nextValue(), 0x0501)
                            .data(bytes = buildDisplayTextPayload(state.message, font = 3))
                            .build(),
                    ),
                )
            }
            is ShowingThankYouMessage -> {
                transport.command(
                    ReaderV2Transport.Command.Send(
                        CommandBuilder(sequence.nextValue(), 0x0501)
                            .data(bytes = buildDisplayTextPayload(state.message, font = 3))
                            .build(),
                    ),
                )
            }
            is ShowingPaymentCanceledMessage -> {
                transport.command(
                    ReaderV2Transport.Command.Send(
                        CommandBuilder(sequence.nextValue(), 0x0501)
                            .data(bytes = buildDisplayTextPayload(state.message, font = 3))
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
                    else -> transport.command(ReaderV2Transport.Command.Send(CommandBuilder(sequence.nextValue(), 0x0403).build()))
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
                                CommandBuilder(sequence.nextValue(), 0x0501)
                                    .data(bytes = buildDisplayTextPayload(state.message, font = 3))
                                    .build(),
                            ),
                        )
                }
            is UpdateBatching ->
                when (old) {
                    is UpdateBatching -> { // no action
                    }
                    else ->
                        transport.command(ReaderV2Transport.Command.Send(toCroneCommand(state.command, sequence.nextValue())))
                }
            is UpdateRebooting ->
                when (old) {
                    is UpdateRebooting -> { // no action
                    }
                    else ->
                        transport.command(ReaderV2Transport.Command.Send(toCroneCommand(state.command, sequence.nextValue())))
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
}
