package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1Transport.Command
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder
import com.zalsavel.payments.android.readers.vendors.datecs.crone.buildDisplayTextPayload
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand

/**
 * Drives a reader over ReaderV1Transport. It turns reader state transitions into transport
 * commands, and transport state changes back into posted actions.
 */
internal class DatecsReaderV1(private val peripheral: Peripheral, private val name: String) :
    DatecsReader {

    private val loop = EventsLoop("DatecsReaderV1")
    private val transport: ReaderV1Transport = DatecsReaderV1Transport()
    /**
     * Each command built here takes the next value, so sequence numbers increase in send order.
     */
    private val sequence = SequenceNumberImpl()

    private val transportObserver = StateObserver<ReaderV1Transport.State> {detail ->
        when (detail.new) {
            // A transport falling back to Connecting is reported exactly like Disconnected.
            ReaderV1Transport.State.Connecting -> post(Action.TransportDisconnected)
            // Reaching Connected is reported as a response under the ConnectingToBusinessApp cla,
            // with no bytes from the reader behind it.
            ReaderV1Transport.State.Connected -> post(Action.Response(CommandBuilder.Cla.ConnectingToBusinessApp, ConnectingToBusinessAppEvent))
            is ReaderV1Transport.State.ResponseAvailable -> {
                val response = detail.new.response
                try {
                    // responseToEvent throws AccumulatorException when the response produces no
                    // event. The event is then posted under the cla of the command that produced
                    // the response.
                    post(Action.Response(response.command.cla, responseToEvent(response)))
                } catch (e: AccumulatorException) {
                    // Nothing to post for this response
                } finally {
                    // Runs whether the response was posted or mapping threw AccumulatorException,
                    // so every response is handed back to the transport as an Accumulator command.
                    // Other exceptions from responseToEvent still propagate, but this command is
                    // issued first.
                    transport.command(Command.Accumulator(response))
                }
            }
            ReaderV1Transport.State.Disconnected -> post(Action.TransportDisconnected)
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
                        CommandBuilder(sequence.nextValue(), 258).build()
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
                                CommandBuilder(sequence.nextValue(), 1281)
                                    .data(buildDisplayTextPayload(state.message, line = 3))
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
                                CommandBuilder(sequence.nextValue(), 1281)
                                    .data(buildDisplayTextPayload(state.message, line = 3))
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
                                CommandBuilder(sequence.nextValue(), 258).build()
                            )
                        )
                }
            }
            is DatecsReader.State.ConfigurationStarting ->
                transport.command(
                    Command.Send(
                        CommandBuilder(sequence.nextValue(), 1281)
                            .data(buildDisplayTextPayload(state.message, line = 3))
                            .build()
                    )
                )
            is DatecsReader.State.ConfigurationFailing ->
                transport.command(
                    Command.Send(
                        CommandBuilder(sequence.nextValue(), 1281)
                            .data(buildDisplayTextPayload(state.message, line = 3))
                            .build()
                    )
                )
            is DatecsReader.State.SignatureCollecting ->
                transport.command(
                    Command.Send(
                        CommandBuilder(sequence.nextValue(), 1281)
                            .data(buildDisplayTextPayload(state.message, line = 3))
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
                                CommandBuilder(sequence.nextValue(), 1030).build()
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
                                CommandBuilder(sequence.nextValue(), 1281)
                                    .data(buildDisplayTextPayload(state.message, line = 3))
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
                                CommandBuilder(sequence.nextValue(), 1281)
                                    .data(buildDisplayTextPayload(state.message, line = 3))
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
                // Unlike most states, this has no same-state check, so every call sends another
                // cancel with a fresh sequence number.
                transport.command(Command.Send(CommandBuilder(sequence.nextValue(), 1027).build()))
            }
            is DatecsReader.State.WaitingCardStatus -> {
                when (old) {
                    is DatecsReader.State.WaitingCardStatus -> {
                        // Pass
                    }
                    else ->
                        transport.command(Command.Send(CommandBuilder(sequence.nextValue(), 258).build()))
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
                        CommandBuilder(sequence.nextValue(), 1281)
                            .data(buildDisplayTextPayload(state.message, line = 3))
                            .build()
                    )
                )
            is DatecsReader.State.ShowingPaymentCanceledMessage -> {
                transport.command(
                    Command.Send(
                        CommandBuilder(sequence.nextValue(), 1281)
                            .data(buildDisplayTextPayload(state.message, line = 3))
                            .build()
                    )
                )
            }
            is DatecsReader.State.ShowingThankYouMessage -> {
                transport.command(
                    Command.Send(
                        CommandBuilder(sequence.nextValue(), 1281)
                            .data(buildDisplayTextPayload(state.message, line = 3))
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
                                CommandBuilder(sequence.nextValue(), 1027).build()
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
                                CommandBuilder(sequence.nextValue(), 1281)
                                    .data(buildDisplayTextPayload(state.message, line = 3))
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
}
