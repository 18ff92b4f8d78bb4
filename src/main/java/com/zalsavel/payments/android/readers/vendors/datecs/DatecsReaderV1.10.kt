package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.manager.readers
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import java.io.IOException
import java.util.UUID

/**
 * The default transport is created from the peripheral address, and the reader starts in
 * State.Initial unless a state is given.
 */
class DatecsReaderV1(
    peripheral: Peripheral,
    name: String,
    private val loop: EventsLoop = EventsLoop.readers,
    private val transport: ReaderV1Transport = ReaderV1TransportImpl(peripheral.address),
    val state: State = State.Initial
) : DatecsReader {

    private val logger = Log.logger<DatecsReader>()

    /**
     * This extends AssertionError, which is an Error, so a catch of Exception will not swallow an
     * illegal action.
     */
    class UnexpectedActionForState(state: ReaderState, action: Action) : AssertionError("Action $action is not supported in state $state")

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

        class Response(val request: CroneCommand, val response: CroneCommand) : Action() {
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
    }
}
