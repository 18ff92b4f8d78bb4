package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderWithAccessibilitySupport
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.SequenceNumberImpl
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.buildDisplayTextPayload

/**
 * Touch V1 reader. It turns each reader state change into a transport command or a posted action.
 * Every Crone command built here takes its sequence number from the shared sequence at send time.
 */
class DatecsReaderTouchV1(
        private val loop: EventsLoop,
        private val transport: ReaderTouchV1Transport,
        private val sequence: SequenceNumberImpl
        ) : DatecsReader, ReaderWithAccessibilitySupport {

    /**
     * Transport state changes are not handled inline. They are posted back as actions, so they run
     * on the loop like every other action. The observer is registered on entry to
     * AttachedToTransport and removed on Disconnected or Invalid.
     */
    private val transportObserver = StateObserver<ReaderTouchV1Transport.State> { _, state -> post(Action.Transport(state)) }

    // Reacts to a state change by sending the matching command to the transport or posting actions.
    internal fun mutate(old: ReaderState, state: ReaderState) {
        // Dispatch is on the new state. The old state is used to tell a real transition from a
        // repeat of the same state type. Most branches send nothing on a repeat, so the reader
        // does not get the same command twice. States not listed here cause no side effect.
        when (state) {
            DatecsReader.State.AttachedToTransport -> {
                // Attaching twice would register the transport observer twice and deliver every
                // transport event twice. That is why a repeat is rejected with an assertion.
                when (old) {
                    is DatecsReader.State.AttachedToTransport -> throw AssertionError("The state transition is not allowed")
                    else -> {
                        transport.state.addObserver(transportObserver, loop)
                    }
                }
            }

            is DatecsReader.State.UpdateReconnecting,
            is DatecsReader.State.Connecting -> {
                // Connect is issued only on a first connect (from AttachedToTransport) or a
                // reconnect after applying an update. Any other predecessor is treated as a broken
                // state machine.
                when (old) {
                    is DatecsReader.State.AttachedToTransport,
                    is DatecsReader.State.UpdateApplying -> {
                        transport.command(ReaderTouchV1Transport.Command.Connect)
                    }
                    else -> throw AssertionError("The state transition is not allowed")
                }
            }

            is DatecsReader.State.FetchingBatteryStats -> {
                // nextValue() is called only when a command is actually built. The sequence
                // therefore advances once per command sent, never for skipped repeats.
                val command = ManagerReaderCommand.GetInfo.toCroneCommand(sequence.nextValue())
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.FetchingCardPresenceStats -> {
                // This is the same code sent in TransactionFetchingCardState and
                // WaitingCardStatus. Unlike those two, it has no same-state guard, so it is sent
                // on every entry.
                val command = CommandBuilder(sequence.nextValue(), 0x0102).build()
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.SwitchingToReady -> {
                // A repeated SwitchingToReady keeps the text already shown and does not send
                // another display command.
                when (old) {
                    is DatecsReader.State.SwitchingToReady -> {
                        // skip display update
                    }
                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), 0x0501)
                            .data(buildDisplayTextPayload(text = state.message, fontPosition = 3))
                            .build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.SwitchingToWaitingForAmount -> {
                when (old) {
                    is DatecsReader.State.SwitchingToWaitingForAmount -> {
                        // skip display update
                    }
                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), 0x0501)
                            .data(buildDisplayTextPayload(text = state.message, fontPosition = 3))
                            .build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.TransactionFetchingCardState -> {
                when (old) {
                    is DatecsReader.State.TransactionFetchingCardState -> { /* NO OP */ }
                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), 0x0102).build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.ConfigurationStarting -> {
                // There is no same-state guard here, so the message is redrawn each time this
                // state is entered, even from itself.
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(text = state.message, fontPosition = 3))
                    .build()
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.ConfigurationFailing -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(text = state.message, fontPosition = 3))
                    .build()
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.SignatureCollecting -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(text = state.message, fontPosition = 3))
                    .build()
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.WaitingForGratuity -> {
                when (old) {
                    is DatecsReader.State.WaitingForGratuity -> { /* NO OP */ }
                    else -> {
                        // A null command means nothing is sent for this gratuity step. The
                        // prebuilt command is sent as is, with no new sequence number taken here.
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
                        val command = CommandBuilder(sequence.nextValue(), 0x0406).build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.ShowingGratuityErrorMessage -> {
                when (old) {
                    is DatecsReader.State.ShowingGratuityErrorMessage -> { /* NO OP */ }
                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), 0x0501)
                            .data(buildDisplayTextPayload(text = state.message, fontPosition = 3))
                            .build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.ShowingWaitingForInstallmentMessage -> {
                when (old) {
                    is DatecsReader.State.ShowingWaitingForInstallmentMessage -> { /* NO OP */ }
                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), 0x0501)
                            .data(buildDisplayTextPayload(text = state.message, fontPosition = 3))
                            .build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.TransactionInitializing -> {
                when(old) {
                    is DatecsReader.State.TransactionInitializing -> {/* NO OP */ }
                    else -> {
                        // The command carried by the state is sent unchanged. Its sequence number
                        // was set when the state was built, not here.
                        transport.command(ReaderTouchV1Transport.Command.Send(state.command))
                    }
                }
            }

            is DatecsReader.State.SelectingPaymentApp -> {
                when(old) {
                    is DatecsReader.State.SelectingPaymentApp -> {/* NO OP */ }
                    else -> {
                        transport.command(ReaderTouchV1Transport.Command.Send(state.command))
                    }
                }
            }

            is DatecsReader.State.TransactionAuthBatchWaiting -> {
                when (old) {
                    is DatecsReader.State.TransactionAuthBatchWaiting -> { /* NO OP */ }
                    else -> {
                        // The batch command is wrapped into a Crone command only now, so it gets
                        // the next sequence number at send time.
                        transport.command(ReaderTouchV1Transport.Command.Send(state.command.toCroneCommand(sequence.nextValue())))
                    }
                }
            }

            is DatecsReader.State.PinEntranceCanceledByApp,
            is DatecsReader.State.OnlinePinEntranceCanceledByApp -> {
                // There is no same-state guard. Every entry sends this command again, including a
                // move between the two PIN-cancel states.
                val command = CommandBuilder(sequence.nextValue(), 0x0403).build()
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.WaitingCardStatus -> {
                when (old) {
                    is DatecsReader.State.WaitingCardStatus -> {
                        // skip extra command
                    }

                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), 0x0102).build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.ShowingRemoveCardMessage -> {
                when (old) {
                    is DatecsReader.State.ShowingRemoveCardMessage -> {/* NO OP*/ }
                    else -> {
                        transport.command(ReaderTouchV1Transport.Command.Send(state.command.toCroneCommand(sequence.nextValue())))
                    }
                }
            }

            is DatecsReader.State.DisplayApprovedMessage -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(text = state.message, fontPosition = 3))
                    .build()
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.ShowingPaymentCanceledMessage -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(text = state.message, fontPosition = 3))
                    .build()
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.ShowingThankYouMessage -> {
                val command = CommandBuilder(sequence.nextValue(), 0x0501)
                    .data(buildDisplayTextPayload(text = state.message, fontPosition = 3))
                    .build()
                transport.command(ReaderTouchV1Transport.Command.Send(command))
            }

            is DatecsReader.State.TransactionAuthBatchDone -> {
                when(old) {
                    is DatecsReader.State.TransactionAuthBatch -> {
                        // Events buffered while batching or in standby are replayed as responses
                        // in their original order once the batch is done. From any other
                        // predecessor, nothing is posted.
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
                        val command = CommandBuilder(sequence.nextValue(), 0x0403).build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.TransactionStoppingToSelectAccessibilityMode -> {
                when(old) {
                    is DatecsReader.State.TransactionStoppingToSelectAccessibilityMode -> { /* NO OP*/ }
                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), 0x0403).build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.TransactionCanceled -> {
                when(old) {
                    is DatecsReader.State.TransactionCanceling -> {
                        // With no completeEvent, this returns from mutate and posts nothing. That
                        // is safe only because this is the whole branch.
                        post(Action.Response(null, old.completeEvent ?: return))
                    }
                    else -> {}
                }
            }

            is DatecsReader.State.SwitchingToUpdating -> {
                when (old) {
                    is DatecsReader.State.SwitchingToUpdating -> { /* NO OP */ }
                    else -> {
                        val command = CommandBuilder(sequence.nextValue(), 0x0501)
                            .data(buildDisplayTextPayload(text = state.message, fontPosition = 3))
                            .build()
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.UpdateBatching -> {
                when(old) {
                    is DatecsReader.State.UpdateBatching -> { /* NO OP */ }
                    else -> {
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
                        transport.command(ReaderTouchV1Transport.Command.Send(command))
                    }
                }
            }

            is DatecsReader.State.TransactionCompletedDetachedFromReader -> {
                when(old) {
                    is DatecsReader.State.TransactionCompletedDetachedFromReader -> { /* NO OP */ }
                    else -> {
                        // Leaving the reader after a completed transaction is reported as a
                        // transport disconnect, only once on entry.
                        post(Action.TransportDisconnected)
                    }
                }
            }

            is DatecsReader.State.TransactionFailedDetachedFromReader -> {
                when(old) {
                    is DatecsReader.State.TransactionFailedDetachedFromReader -> { /* NO OP */ }
                    else -> {
                        post(Action.TransportDisconnected)
                    }
                }
            }

            is ReaderState.Disconnecting -> {
                // Disconnect is sent on every entry into Disconnecting, with no same-state guard.
                transport.command(ReaderTouchV1Transport.Command.Disconnect)
            }

            is ReaderState.Disconnected,
            is ReaderState.Invalid -> {
                // Detaching here stops further transport events from being posted once the reader
                // is disconnected or invalid. Both states share this step.
                transport.state.removeObserver(transportObserver)
            }

            is DatecsReader.State.EnableBarcodeScanner -> {
                // The barcode scanner command is rebuilt with a fresh sequence number on every
                // entry, including repeats.
                transport.command(ReaderTouchV1Transport.Command.Send(DatecsReaderCommand.EnableBarcodeScanner.toCroneCommand(sequence.nextValue())))
            }

            else -> {}
        }
    }
}
