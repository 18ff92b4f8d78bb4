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
 * Reducer for the Datecs reader. Each reduce overload takes the current state and one action and
 * returns the next state, usually by copying the fields of the current state.
 */
class DatecsReaderV2 : DatecsReader {
    private val logger: Log

    /**
     * Thrown when a response arrives in a state that has no handling for it; the message carries
     * both the state and the command.
     */
    class UnexpectedResponseForState(
        current: ReaderState,
        response: CroneCommand
    ) : AssertionError("Command $response is not expected in state $current")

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
        command: CroneCommand,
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
        if (current.isConnected())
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
}
