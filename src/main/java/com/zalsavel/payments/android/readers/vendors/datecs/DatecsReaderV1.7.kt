package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher

/**
 * This is the reducer for the reader state machine. Each action maps the current state to the next
 * one. In most cases an action that does not fit the current state returns current unchanged.
 */
internal class DatecsReaderV1(
    private val logger: Log,
) : DatecsReader {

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
        current: DatecsReader.State.TransactionAuthBatchStandby, command: CroneCommand,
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
                transportInvalid = true
            )

            // We've lost connection waiting for our vendor message
            current is DatecsReader.State.TransactionValidated -> DatecsReader.State.TransactionValidated(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                payload = current.payload,
                transportInvalid = true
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
                transportInvalid = true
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
                context = start.context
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
                result = result.result,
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
                pinByPassSupported = command.pinByPassSupport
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
}
