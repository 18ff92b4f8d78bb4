package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.manager.Readers
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import java.util.UUID

/**
 * The default transport uses the peripheral's address and the same eventsLoop as the reader. The
 * state starts as Initial unless one is passed in.
 */
class DatecsReaderV2(
    peripheral: Peripheral,
    serialNumber: String,
    color: ReaderColor,
    private val eventsLoop: EventsLoop = EventsLoop.Readers,
    private val transport: ReaderV2Transport = ReaderV2TransportImpl(peripheral.address, eventsLoop),
    internal val state: DatecsReader.State = DatecsReader.State.Initial
) : DatecsReader {

    /**
     * lateinit: reading this before it is assigned throws instead of returning null.
     */
    private lateinit var logger: Log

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

        class Response(val request: CroneCommand, val response: CroneCommand) : Action() {
            override fun toString() = "Response"
        }

        class SetEncryption(val encryption: ChannelEncryption?) : Action() {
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
                                progress = emptyList(),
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
