package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.GratuityInfo
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.readers.create
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand

/**
 * Holds one reduce overload per action type. Each maps the current state and the action to the
 * next state. Combinations not listed either keep the current state or go to throwIfConnected.
 */
class DatecsReaderV2(
    private val transport: ReaderV2Transport,
    private val logger: Log,
    private val sequence: SequenceNumberImpl
) : DatecsReader {

    /**
     * Batch states take every response through their own handler before any validity check. Only
     * outside a batch is a response checked and then dispatched on its command code.
     */
    private fun reduce(current: ReaderState, response: Action.Response): ReaderState {
        return when (current) {
            is DatecsReader.State.ConfigurationBatch -> onConfigurationResponse(
                current,
                response.request,
                response.response
            )

            is DatecsReader.State.FetchUpdateDescriptorsBatch -> onFetchUpdateDescriptorsResponse(
                current,
                response.request,
                response.response
            )

            is DatecsDescriptorsFetcherStates -> onFetchDescriptorsResponse(
                current,
                response.request,
                response.response
            )

            is DatecsReader.State.TransactionAuthBatch -> onOnlineAuthResponse(
                current,
                response.request,
                response.response
            )

            is DatecsReader.State.TransactionAuthBatchStandby -> onOnlineAuthResponse(
                current,
                response.request,
                response.response
            )

            is DatecsReader.State.TransactionAuthBatchWaiting -> onOnlineAuthResponse(
                current,
                response.request,
                response.response
            )

            is DatecsReader.State.UpdateBatching -> onUpdateBatchResponse(
                current,
                response.request,
                response.response
            )

            else -> {
                // An invalid response outside a batch ends the session rather than being skipped.
                // Batch handlers receive responses without this check.
                if (!response.response.isValid()) {
                    logger.d("Not valid command received: ${response.response}")
                    return DatecsReader.State.Disconnecting
                }
                // Dispatch on the Crone command code of the response
                when (response.response.command) {
                    257 -> onDeviceInfo(current, response.response)
                    258 -> onCardStatus(current, response.response)
                    1025 -> onInitTransaction(current, response.response)
                    1027 -> onTransactionCanceled(
                        current,
                        response.response
                    )

                    1029 -> onCaptureGratuity(current, response.response)
                    1153 -> onOnlineAuthRequired(
                        current,
                        response.response
                    )

                    1154 -> onTransactionCompleted(
                        current,
                        response.response
                    )

                    1155 -> onOnlinePinCompleted(
                        current,
                        response.response
                    )

                    1178 -> onPinEntranceStarted(
                        current,
                        response.response
                    )

                    1180 -> onPinEntranceCanceled(
                        current,
                        response.response
                    )

                    1183 -> onPinDigitEntered(current, response.response)
                    1281 -> onDisplayText(current, response.response)
                    2049 -> onStartPairing(current, response.response)
                    2050 -> onConfirmShared(current, response.response)
                    2051 -> onNonceShared(current, response.response)
                    2052 -> onDisplayCheckValue(current, response.response)
                    2053 -> onFinalizeBonding(current, response.response)
                    32932 -> onCompletePairing(
                        current,
                        response.response
                    )

                    // Three command codes share onCardPresented and differ only in the presence
                    // state passed. The response payload is not forwarded for these codes.
                    33171 -> onCardPresented(
                        current,
                        CardPresenceState.CardInserted
                    )

                    33172 -> onCardRemoved(current, response.response)
                    33173 -> onCardPresented(
                        current,
                        CardPresenceState.CardSwiped
                    )

                    33174 -> onCardPresented(
                        current,
                        CardPresenceState.CtlsCardRead
                    )

                    33182 -> onDeviceCvmRequired(
                        current,
                        response.response
                    )

                    33185 -> onTryOtherCard(current, response.response)
                    33186 -> onTryOtherInterface(
                        current,
                        response.response
                    )

                    // Two codes map to the same handler, with true for one and false for the
                    // other.
                    33431 -> onChargeStateChanged(current, true)
                    33432 -> onChargeStateChanged(current, false)
                    else -> {
                        // An unrecognised command is only logged and leaves the state unchanged,
                        // so it never triggers a disconnect.
                        logger.e("Unknown command received: ${response.response}")
                        current
                    }

                }
            }
        }
    }

    /**
     * In Unauthorized, the key is carried into VerifyKey. In PairingFinished, the Encrypt command
     * is sent from inside the reducer and the state becomes Unknown. Every other state ignores the
     * key.
     */
    private fun reduce(current: ReaderState, encryption: Action.SetEncryption): ReaderState {
        return when (current) {
            is DatecsReader.State.Unauthorized -> DatecsReader.State.VerifyKey(encryption.encryption)
            is DatecsReader.State.PairingFinished -> {
                // This is a side effect inside the reducer. It runs each time this branch is
                // taken, so repeating the action repeats the command.
                transport.command(ReaderV2Transport.Command.Encrypt(encryption.encryption))
                DatecsReader.State.Unknown
            }

            else -> current
        }
    }

    /**
     * Only Unauthorized can become Invalid. Any other state is handed to throwIfConnected.
     */
    private fun reduce(current: ReaderState, invalid: Action.SetKeyIsInvalid): ReaderState {
        return if (current is DatecsReader.State.Unauthorized) DatecsReader.State.Invalid
        else throwIfConnected(
            current,
            invalid
        )
    }

    /**
     * Disconnected and Rebooting are kept as they are. Every other state moves to Disconnecting,
     * whatever phase it was in.
     */
    private fun reduce(current: ReaderState, timeout: Action.CommandTimeout): ReaderState {
        return if (current is ReaderState.Disconnected || current is UpdateReaderStates.Rebooting) current
        else DatecsReader.State.Disconnecting
    }

    /**
     * Same rule as for a command timeout.
     */
    private fun reduce(current: ReaderState, sent: Action.CommandNotSent): ReaderState {
        return if (current is ReaderState.Disconnected || current is UpdateReaderStates.Rebooting) current
        else DatecsReader.State.Disconnecting
    }

    private fun reduce(current: ReaderState, start: Action.ConfigurationStart): ReaderState {
        return if (current is DatecsReader.State.NotConfigured) DatecsReader.State.ConfigurationStarting(
            current.info,
            start.message,
            start.context
        )
        else current
    }

    /**
     * A batch can start from ConfigurationStarted or from a previous ConfigurationResult, so
     * configuration may run over several batches. Each batch starts with an empty response list.
     */
    private fun reduce(current: ReaderState, batch: Action.ConfigurationBatch): ReaderState {
        return when (current) {
            is DatecsReader.State.ConfigurationStarted -> DatecsReader.State.ConfigurationBatch(
                current.info,
                current.configurationContext,
                batch.commands,
                emptyList(),
                batch.context
            )

            is DatecsReader.State.ConfigurationResult -> DatecsReader.State.ConfigurationBatch(
                current.info,
                current.configurationContext,
                batch.commands,
                emptyList(),
                batch.context
            )

            else -> current
        }
    }

    /**
     * A failure is accepted from any configuration phase. Other states keep their value silently,
     * unlike most actions here, which go to throwIfConnected.
     */
    private fun reduce(current: ReaderState, failed: Action.ConfigurationFailed): ReaderState {
        return when (current) {
            is DatecsReader.State.ConfigurationStarted -> DatecsReader.State.ConfigurationFailing(
                current.info,
                failed.error,
                failed.message
            )

            is DatecsReader.State.ConfigurationBatch -> DatecsReader.State.ConfigurationFailing(
                current.info,
                failed.error,
                failed.message
            )

            is DatecsReader.State.ConfigurationCommunicationFinished -> DatecsReader.State.ConfigurationFailing(
                current.info,
                failed.error,
                failed.message
            )

            is DatecsReader.State.ConfigurationResult -> DatecsReader.State.ConfigurationFailing(
                current.info,
                failed.error,
                failed.message
            )

            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        command: Action.FinishConfigurationCommand
    ): ReaderState {
        // Finishing is accepted only after a batch result, not while a batch is still running.
        return if (current is DatecsReader.State.ConfigurationResult) DatecsReader.State.ConfigurationCommunicationFinished(
            current.info,
            command.namedCommands,
            command.softwareUpdate,
            command.pinByPassSupport
        )
        else current
    }

    /**
     * From ConfigurationStarted, done goes straight to fetching update descriptors with no batch
     * in between.
     */
    private fun reduce(current: ReaderState, done: Action.ConfigurationDone): ReaderState {
        return when (current) {
            is DatecsReader.State.ConfigurationCommunicationFinished -> DatecsReader.State.FetchUpdateDescriptors(
                current.info,
                done.configuration
            )

            is DatecsReader.State.ConfigurationStarted -> DatecsReader.State.FetchUpdateDescriptors(
                current.info,
                done.configuration
            )

            else -> throwIfConnected(current, done)
        }
    }

    private fun reduce(current: ReaderState, result: Action.ConfigurationBatchResult): ReaderState {
        return if (current is DatecsReader.State.ConfigurationBatch) DatecsReader.State.ConfigurationResult(
            current.info,
            current.configurationContext,
            result.result,
            result.context
        )
        else throwIfConnected(current, result)
    }

    private fun reduce(
        current: ReaderState,
        state: Action.SetNotConfiguredState
    ): ReaderState {
        // The only way back to NotConfigured is from ConfigurationFailed, keeping the same info.
        return if (current is DatecsReader.State.ConfigurationFailed) DatecsReader.State.NotConfigured(
            current.info
        )
        else throwIfConnected(current, state)
    }

    private fun reduce(current: ReaderState, batch: Action.UpdateDescriptorsBatch): ReaderState {
        return if (current is DatecsReader.State.FetchUpdateDescriptors) DatecsReader.State.FetchUpdateDescriptorsBatch(
            current.info,
            current.configuration,
            batch.commands,
            emptyList(),
            batch.context
        )
        else throwIfConnected(current, batch)
    }

    /**
     * Done is accepted with or without a batch having run. The stats are built from the status
     * alone.
     */
    private fun reduce(current: ReaderState, done: Action.UpdateDescriptorsDone): ReaderState {
        return when {
            current is DatecsReader.State.FetchUpdateDescriptors -> DatecsReader.State.FetchingBatteryStats(
                current.info,
                current.configuration,
                CardReaderStats.create(status = done.status)
            )

            current is DatecsReader.State.FetchUpdateDescriptorsBatch -> DatecsReader.State.FetchingBatteryStats(
                current.info,
                current.configuration,
                CardReaderStats.create(status = done.status)
            )

            else -> throwIfConnected(current, done)
        }
    }

    /**
     * A failure to fetch update descriptors is reported as a configuration failure.
     */
    private fun reduce(current: ReaderState, failed: Action.UpdateDescriptorsFailed): ReaderState {
        return when {
            current is DatecsReader.State.FetchUpdateDescriptors -> DatecsReader.State.ConfigurationFailing(
                current.info,
                failed.error,
                failed.message
            )

            current is DatecsReader.State.FetchUpdateDescriptorsBatch -> DatecsReader.State.ConfigurationFailing(
                current.info,
                failed.error,
                failed.message
            )

            else -> throwIfConnected(current, failed)
        }
    }

    /**
     * A transaction may start while an update is started, batched or failed. Those states are
     * replaced, so their update progress is dropped.
     */
    private fun reduce(current: ReaderState, transaction: Action.StartTransaction): ReaderState {
        return when {
            current is DatecsReader.State.Ready -> DatecsReader.State.TransactionStarted(
                current.info, current.stats,
                current.configuration,
                transaction.transaction,
            )

            current is DatecsReader.State.WaitingForAmount -> DatecsReader.State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                transaction.transaction,
            )

            current is DatecsReader.State.UpdateStarted -> DatecsReader.State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                transaction.transaction,
            )

            current is DatecsReader.State.UpdateFailed -> DatecsReader.State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                transaction.transaction,
            )

            current is DatecsReader.State.UpdateBatch -> DatecsReader.State.TransactionStarted(
                current.info,
                current.stats,
                current.configuration,
                transaction.transaction,
            )

            // While an update batch is in flight, the state stays UpdateBatching. It keeps the
            // running command and only attaches the transaction, so the batch is not abandoned.
            current is DatecsReader.State.UpdateBatching -> DatecsReader.State.UpdateBatching(
                current.info,
                current.stats,
                current.configuration,
                current.command,
                transaction.transaction,
            )

            else -> throwIfConnected(current, transaction)
        }
    }

    /**
     * Any state of type HasFinalAmount can start the fetch. The batch begins with an empty
     * response list.
     */
    private fun reduce(current: ReaderState, batch: Action.DescriptorFetcherBatch): ReaderState {
        return if (current is DatecsReader.State.HasFinalAmount) DatecsReader.State.FetchDescriptorsBatch(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            batch.commands,
            emptyList(),
        )
        else throwIfConnected(
            current,
            batch
        )
    }

    private fun reduce(
        current: ReaderState,
        failed: Action.DescriptorFetcherFailed
    ): ReaderState {
        // A fetcher failure declines the transaction with the fetcher's reason.
        return if (current is DatecsReader.State.HasFinalAmount) DatecsReader.State.TransactionDeclined(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            null,
            failed.reason
        )
        else throwIfConnected(current, failed)
    }

    private fun reduce(
        current: ReaderState,
        descriptors: Action.SetHasDescriptors
    ): ReaderState {
        return when {
            // If the fetch was canceled, arriving descriptors are discarded and the transaction is
            // declined with the cancellation reason.
            current is DatecsReader.State.FetchDescriptorsCanceled -> DatecsReader.State.TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                null,
                current.reason
            )

            current is DatecsReader.State.FetchDescriptorsBatch -> DatecsReader.State.HasDescriptors(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                descriptors.descriptors,
            )

            else -> throwIfConnected(current, descriptors)
        }
    }

    private fun reduce(current: ReaderState, gratuity: Action.RequestGratuity): ReaderState {
        // A gratuity request for a different transaction id, or while not in a transaction state,
        // is ignored rather than passed to throwIfConnected.
        return if (current is TransactionReaderStates && current.transaction.id == gratuity.transaction.id) {
            when {

                // sequence.nextValue() runs on each request, so a retry from
                // GratuityErrorMessageShown sends a command with a new sequence number.
                current is DatecsReader.State.TransactionStarted -> DatecsReader.State.WaitingForGratuity(
                    current.info,
                    current.stats,
                    current.configuration,
                    gratuity.transaction,
                    gratuity.requestType,
                    gratuity.maxPercentage,
                    gratuity.allowCents,
                    gratuity.command.toCroneCommand(sequence.nextValue())
                )

                current is DatecsReader.State.GratuityErrorMessageShown -> DatecsReader.State.WaitingForGratuity(
                    current.info,
                    current.stats,
                    current.configuration,
                    gratuity.transaction,
                    gratuity.requestType,
                    gratuity.maxPercentage,
                    gratuity.allowCents,
                    gratuity.command.toCroneCommand(sequence.nextValue())
                )

                // A gratuity request arriving after the transaction was declined, failed or
                // completed leaves that final state unchanged.
                current is DatecsReader.State.TransactionDeclined -> current
                current is TransactionReaderStates.Failing -> current
                current is TransactionReaderStates.Completed -> current
                else -> throwIfConnected(current, gratuity)
            }

        } else {
            current
        }
    }

    private fun reduce(current: ReaderState, gratuity: Action.CancelGratuity): ReaderState {
        // Unlike RequestGratuity, a mismatched id or wrong state here goes to throwIfConnected
        // instead of being ignored.
        return if (current is DatecsReader.State.CancelGratuityRequested && current.transaction.id == gratuity.id) {
            // An in-app gratuity request is declined at once. Any other request moves to
            // CancelingGratuity and keeps the request type, maximum percentage and cents flag.
            if (current.transaction.gratuity is GratuityInfo.Requested && (current.transaction.gratuity as GratuityInfo.Requested).inApp) {
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    gratuity.reason
                )
            } else {
                DatecsReader.State.CancelingGratuity(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.requestType,
                    current.maxPercentage,
                    current.allowCents,
                    gratuity.reason,
                )
            }
        } else {
            throwIfConnected(current, gratuity)
        }
    }

    /**
     * A gratuity failure declines the transaction only from TransactionStarted or
     * GratuityProvided, and only for the matching id.
     */
    private fun reduce(current: ReaderState, gratuity: Action.FailGratuity): ReaderState {
        return when {
            current is DatecsReader.State.TransactionStarted && current.transaction.id == gratuity.id ->
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    gratuity.reason
                )

            current is DatecsReader.State.GratuityProvided && current.transaction.id == gratuity.id ->
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    gratuity.reason
                )

            else -> throwIfConnected(current, gratuity)
        }
    }

}
