package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderWithAccessibilitySupport
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher

@Suppress("NewApi")
internal class DatecsReaderTouchV1(
    private val logger: Log,
    private val state: MutableState<ReaderState>
) : DatecsReader, ReaderWithAccessibilitySupport {

    override fun getState(): MutableState<ReaderState> = state

    // A response whose sequence matches the awaited command completes it; anything else is kept as an event.
    private fun onOnlineAuthResponse(
        current: State.TransactionAuthBatchWaiting,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState {
        // A null command means nothing is awaited, so the response falls through to events. On a
        // match the raw data is appended to results and the awaited command is no longer carried.
        return if (command != null && command.sequence == response.sequence) {
            with(current) {
                State.TransactionAuthBatch(
                    info = info,
                    stats = stats,
                    configuration = configuration,
                    transaction = transaction,
                    transactionConfig = transactionConfig,
                    commands = commands,
                    events = events,
                    results = results + response.rawData()
                )
            }
        } else {
            // The state keeps waiting on the command it already held, so a stray response cannot
            // replace what is awaited.
            with(current) {
                State.TransactionAuthBatchWaiting(
                    info = info,
                    stats = stats,
                    configuration = configuration,
                    transaction = transaction,
                    transactionConfig = transactionConfig,
                    commands = commands,
                    events = events + response,
                    results = results,
                    command = current.command
                )
            }
        }
    }

    /**
     * In standby every response is appended to events whatever its sequence, and results stay
     * unchanged, so this state never completes a command.
     */
    private fun onOnlineAuthResponse(
        current: State.TransactionAuthBatchStandby,
        command: CroneCommand,
        response: CroneCommand
    ): ReaderState {
        return with(current) {
            State.TransactionAuthBatchStandby(
                info = info,
                stats = stats,
                configuration = configuration,
                transaction = transaction,
                transactionConfig = transactionConfig,
                commands = commands,
                events = events + response,
                results = results
            )
        }
    }

    /**
     * This when is an expression with no else branch, so every Action subtype needs a branch here.
     * Each branch picks the private overload for the narrowed action type.
     */
    internal fun reduce(current: ReaderState, action: Action): ReaderState {
        return when (action) {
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
            is Action.RequestInAppGratuity -> reduce(current, action)
            is Action.CancelGratuity -> reduce(current, action)
            is Action.FailGratuity -> reduce(current, action)
            is Action.SetGratuityValue -> reduce(current, action)
            is Action.ShowGratuityErrorMessage -> reduce(current, action)
            is Action.FailInstallment -> reduce(current, action)
            is Action.WaitForInstallment -> reduce(current, action)
            is Action.SelectInstallment -> reduce(current, action)
            is Action.SetFinalAmount -> reduce(current, action)
            is Action.InitTransaction -> reduce(current, action)
            is Action.SelectExtApp -> reduce(current, action)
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
            is Action.RequestAccessibilityMode -> reduce(current, action)
            is Action.ConfigureAccessibilityMode -> reduce(current, action)
            is Action.CancelAccessibilityModeConfiguration -> reduce(current, action)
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
    }

    /**
     * Only a fresh or disconnected reader attaches to the transport. A repeated Connect in any
     * other state is ignored.
     */
    private fun reduce(current: ReaderState, connect: Action.Connect): ReaderState {
        return when {
            current is ReaderState.Initial || current is ReaderState.Disconnected -> {
                State.AttachedToTransport
            }
            else -> current
        }
    }

    /**
     * Reaching Unknown after an update reconnect sends the reader through the same info request as
     * a first connect.
     */
    private fun reduce(current: ReaderState, ready: Action.TransportReady): ReaderState {
        return when {
            current is ReaderState.Connecting || current is State.UpdateReconnecting -> {
                State.Unknown
            }
            else -> current
        }
    }

    /**
     * The state after a lost transport depends on how far the flow got. A reboot during an update
     * leads to UpdateApplying. Validation, validated and signature states keep their data with
     * deviceLost set, so the transaction can go on without the reader. An approved transaction
     * completes detached from the reader. Any other state becomes Disconnected.
     */
    private fun reduce(current: ReaderState, disconnected: Action.TransportDisconnected): ReaderState {
        return when {
            current is UpdateReaderStates.Rebooting -> {
                with(current) {
                    State.UpdateApplying(
                        info = info,
                        stats = stats,
                        configuration = configuration
                    )
                }
            }
            // Losing the transport right after attaching is treated as still connecting, not as a
            // disconnect.
            current is State.AttachedToTransport -> {
                State.Connecting
            }
            current is State.TransactionValidating -> {
                with(current) {
                    State.TransactionValidating(
                        info = info,
                        stats = stats,
                        configuration = configuration,
                        transaction = transaction,
                        transactionConfig = transactionConfig,
                        response = response,
                        deviceLost = true
                    )
                }
            }
            current is State.TransactionValidated -> {
                with(current) {
                    State.TransactionValidated(
                        info = info,
                        stats = stats,
                        configuration = configuration,
                        transaction = transaction,
                        transactionConfig = transactionConfig,
                        payload = payload,
                        deviceLost = true
                    )
                }
            }
            current is State.SignatureCollected -> {
                with(current) {
                    State.SignatureCollected(
                        info = info,
                        stats = stats,
                        configuration = configuration,
                        transaction = transaction,
                        transactionConfig = transactionConfig,
                        merchantInfo = merchantInfo,
                        signature = signature,
                        payload = payload,
                        deviceLost = true
                    )
                }
            }
            current is State.TransactionApproved -> {
                with(current) {
                    State.TransactionCompletedDetachedFromReader(
                        info = info,
                        stats = stats,
                        configuration = configuration,
                        transaction = transaction,
                        transactionConfig = transactionConfig,
                        payload = payload
                    )
                }
            }
            else -> {
                State.Disconnected
            }
        }
    }

    /**
     * Disconnect is idempotent. It has no effect once the reader is disconnecting or disconnected.
     */
    private fun reduce(current: ReaderState, disconnect: Action.Disconnect): ReaderState {
        return if (current !is ReaderState.Disconnected && current !is ReaderState.Disconnecting) {
            State.Disconnecting
        } else current
    }

    /**
     * Each command type is sent only in the one state that expects it. Otherwise it is logged and
     * dropped. Commands of any other type are neither sent nor logged. The state is always
     * returned unchanged.
     */
    private fun reduce(current: ReaderState, request: Action.Request): ReaderState {
        when (val command = request.command) {
            is ManagerReaderCommand.GetInfo -> {
                // GetInfo is sent only in Unknown, which TransportReady enters from Connecting or
                // UpdateReconnecting.
                if (current !is ReaderState.Unknown) {
                    logger.d("Command: $command was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
            is ReaderConfigurator.Command.BatchCommand -> {
                if (current !is State.ConfigurationBatch) {
                    logger.d("Command: $command was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
            is DatecsUpdateDescriptorsFetcher.Command.RunCommand -> {
                if (current !is State.FetchUpdateDescriptorsBatch) {
                    logger.d("Command: $command was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
            is DatecsDescriptorsFetcherCommands.RunCommand -> {
                if (current !is State.FetchDescriptorsBatch) {
                    logger.d("Command: $command was dropped. Condition is not met.")
                } else {
                    doSend(command)
                }
            }
        }
        return current
    }

    /**
     * A timed-out command forces Disconnecting from any state except Disconnected and update
     * Rebooting. While rebooting the reader is not answering, so a timeout there leaves the state
     * as is.
     */
    private fun reduce(current: ReaderState, timeout: Action.CommandTimeout): ReaderState {
        return when {
            current !is ReaderState.Disconnected && current !is UpdateReaderStates.Rebooting -> {
                State.Disconnecting
            }
            else -> current
        }
    }

    /**
     * Same rule as for timeouts: a command that could not be sent tears the connection down,
     * unless the reader is rebooting or already disconnected.
     */
    private fun reduce(current: ReaderState, sent: Action.CommandNotSent): ReaderState {
        return when {
            current !is ReaderState.Disconnected && current !is UpdateReaderStates.Rebooting -> {
                State.Disconnecting
            }
            else -> current
        }
    }

    /**
     * Configuration starts only from NotConfigured, and its first step is EnableBarcodeScanner,
     * carrying the start message and context.
     */
    private fun reduce(current: ReaderState, start: Action.ConfigurationStart): ReaderState {
        return if (current is State.NotConfigured) {
            State.EnableBarcodeScanner(
                info = current.info,
                message = start.message,
                context = start.context
            )
        } else current
    }

    /**
     * A batch can follow a start or a previous batch result. Each batch begins with empty results
     * and the new commands, so results from an earlier batch are not carried over.
     */
    private fun reduce(current: ReaderState, batch: Action.ConfigurationBatch): ReaderState {
        return when (current) {
            is State.ConfigurationStarted -> {
                State.ConfigurationBatch(
                    info = current.info,
                    configurationContext = current.configurationContext,
                    commands = batch.commands,
                    results = emptyList(),
                    context = batch.context
                )
            }
            is State.ConfigurationResult -> {
                State.ConfigurationBatch(
                    info = current.info,
                    configurationContext = current.configurationContext,
                    commands = batch.commands,
                    results = emptyList(),
                    context = batch.context
                )
            }
            else -> current
        }
    }

    /**
     * A result is recorded only while a batch is running. In any other state it goes to
     * throwIfConnected instead of being ignored like the other configuration actions.
     */
    private fun reduce(current: ReaderState, result: Action.ConfigurationBatchResult): ReaderState {
        return if (current is State.ConfigurationBatch) {
            State.ConfigurationResult(
                info = current.info,
                configurationContext = current.configurationContext,
                result = result.result,
                context = result.context
            )
        } else throwIfConnected(current, result)
    }

    /**
     * The named commands, software update and PIN bypass support are taken only after a batch
     * result. Elsewhere this action is ignored.
     */
    private fun reduce(current: ReaderState, command: Action.FinishConfigurationCommand): ReaderState {
        return if (current is State.ConfigurationResult) {
            State.ConfigurationCommunicationFinished(
                info = current.info,
                result = command.namedCommands,
                update = command.softwareUpdate,
                pinByPass = command.pinByPassSupport
            )
        } else current
    }

    /**
     * A failure is taken from any configuration step up to communication finished. Only info is
     * kept, and earlier batch results are dropped. In other states the failure is ignored.
     */
    private fun reduce(current: ReaderState, failed: Action.ConfigurationFailed): ReaderState {
        return when (current) {
            is State.ConfigurationStarted -> {
                State.ConfigurationFailing(
                    info = current.info,
                    error = failed.error,
                    message = failed.message
                )
            }
            is State.ConfigurationBatch -> {
                State.ConfigurationFailing(
                    info = current.info,
                    error = failed.error,
                    message = failed.message
                )
            }
            is State.ConfigurationCommunicationFinished -> {
                State.ConfigurationFailing(
                    info = current.info,
                    error = failed.error,
                    message = failed.message
                )
            }
            is State.ConfigurationResult -> {
                State.ConfigurationFailing(
                    info = current.info,
                    error = failed.error,
                    message = failed.message
                )
            }
            else -> {
                current
            }
        }
    }

    /**
     * Configuration can finish straight from ConfigurationStarted, without any batch. Either way
     * the next step is fetching update descriptors with the given configuration.
     */
    private fun reduce(current: ReaderState, done: Action.ConfigurationDone): ReaderState {
        return when (current) {
            is State.ConfigurationCommunicationFinished -> {
                State.FetchUpdateDescriptors(
                    info = current.info,
                    data = done.configuration
                )
            }
            is State.ConfigurationStarted -> {
                State.FetchUpdateDescriptors(
                    info = current.info,
                    data = done.configuration
                )
            }
            else -> current
        }
    }

}
