package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.*
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCvm
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod

/**
 * Turns reader responses into the next ReaderState. A response that does not fit the current state
 * throws UnexpectedResponseForState, unless a handler chooses to ignore it.
 */
internal class DatecsReaderV1(
    private val state: com.zalsavel.android.commons.state.State<ReaderState>
) : DatecsReader {

    private fun onDisplayText(current: ReaderState, command: CroneCommand): ReaderState {
        // Any non-zero status disconnects, whatever the current state.
        if (command.status != 0) return DatecsReader.State.Disconnecting

        // A finished display moves a "showing" or "switching" state to its settled form. States
        // with no pending display are returned unchanged.
        return when (current) {
            is ConfigurationStarting -> ConfigurationStarted(current.info, current.configurationContext)
            is ConfigurationFailing -> ConfigurationFailed(current.info, current.error)
            is SwitchingToReady -> Ready(current.info, current.stats, current.configuration)
            is SwitchingToWaitingForAmount -> WaitingForAmount(current.info, current.stats, current.configuration)
            is ShowingPaymentCanceledMessage -> PaymentCanceledMessageShown(current.info, current.stats, current.configuration, current.transaction, current.reason)
            is DisplayApprovedMessage -> ShowingApprovedMessage(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.payload)
            is ShowingThankYouMessage -> ThankYouMessageShown(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.payload)
            is SwitchingToUpdating -> UpdateStarted(current.info, current.stats, current.configuration)
            is ShowingGratuityErrorMessage -> if (null != current.failure) TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, current.failure) else GratuityErrorMessageShown(current.info, current.stats, current.configuration, current.transaction, current.requestType, current.error)
            is ShowingWaitingForInstallmentMessage -> if (null == current.failure) WaitingForInstallment(current.info, current.stats, current.configuration, current.transaction, current.options) else TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, current.failure)
            is ShowingRemoveCardMessage -> RemoveCardMessageShown(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.payload)
            else -> current
        }
    }

    /**
     * The request is null when nothing is outstanding. Each matched response appends its raw data
     * to results, so results follow the order of arrival.
     */
    private fun onFetchDescriptorsResponse(current: DatecsDescriptorsFetcherStates, request: CroneCommand?, response: CroneCommand): ReaderState {
        // A response counts only if a request is outstanding and the sequence numbers match.
        // Otherwise the state is returned unchanged, so stale or stray replies never add to the
        // results.
        return if (null == request || request.sequence != response.sequence) current else when (current) {
            is FetchDescriptorsBatch -> FetchDescriptorsBatch(current.info, current.stats, current.configuration, current.transaction, current.commands, current.results.plus(response.rawData()))
            is FetchDescriptorsCanceled -> TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, current.reason)
            else -> current
        }
    }

    /**
     * Same sequence rule as the descriptor fetch. Raw data is appended per matched response.
     */
    private fun onFetchUpdateDescriptorsResponse(current: FetchUpdateDescriptorsBatch, request: CroneCommand?, response: CroneCommand): ReaderState {
        return if (null == request || request.sequence != response.sequence) current else FetchUpdateDescriptorsBatch(current.info, current.configuration, current.commands, current.results.plus(response.rawData()), current.context)
    }

    /**
     * Only TransactionInitializing may receive this response.
     */
    private fun onInitTransaction(current: ReaderState, response: CroneCommand): ReaderState {
        return when (current) {
            is TransactionInitializing -> {
                // Unlike most handlers here, a non-zero status fails only the transaction rather
                // than disconnecting.
                if (response.status != 0) {
                    TransactionInitializationFailed(current.info, current.stats, current.configuration, current.transaction)
                } else {
                    // Initialization succeeded, but a failure was recorded while it was running.
                    // The cancel starts now, with the trailing flag false.
                    if (null != current.scheduledFailure) {
                        TransactionCanceling(current.info, current.stats, current.configuration, current.transaction, current.scheduledFailure, false)
                    } else {
                        TransactionInitialized(current.info, current.stats, current.configuration, current.transaction, current.descriptors, current.context)
                    }
                }
            }
            else -> throw UnexpectedResponseForState(current, response)
        }
    }

    /**
     * An invalid response or a non-zero status disconnects. The four PIN and initialization states
     * all lead to the same confirmed state, carrying the response's raw data as a one-item list.
     */
    private fun onOnlineAuthRequired(current: ReaderState, response: CroneCommand): ReaderState {
        return when {
            !response.isValid || 0 != response.status -> Disconnecting
            else -> when (current) {
                is TransactionInitialized -> TransactionConfirmedByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.mutate(
                        response.toCvm()
                    ),
                    current.descriptors,
                    response.toPaymentMethod(),
                    listOf(response.rawData()),
                    current.context
                )
                is TransactionMessageFromReader -> TransactionConfirmedByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.mutate(
                        response.toCvm()
                    ),
                    current.descriptors,
                    response.toPaymentMethod(),
                    listOf(response.rawData()),
                    current.context
                )
                is PinEntrance -> TransactionConfirmedByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.mutate(
                        response.toCvm()
                    ),
                    current.descriptors,
                    response.toPaymentMethod(),
                    listOf(response.rawData()),
                    current.context
                )
                is PinEntranceCanceledByReader -> TransactionConfirmedByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.mutate(
                        response.toCvm()
                    ),
                    current.descriptors,
                    response.toPaymentMethod(),
                    listOf(response.rawData()),
                    current.context
                )
                is TransactionCanceling -> {
                    // A pending cancel is kept as it is, so the reader's confirmation does not
                    // move the transaction on while it is being cancelled.
                    current.transaction.mutate(
                        response.toCvm()
                    )
                    current
                }
                else -> throw UnexpectedResponseForState(current, response)
            }
        }
    }

    /**
     * The request is not read. The response is appended to events, and the batch moves to standby.
     */
    private fun onOnlineAuthResponse(current: TransactionAuthBatch, request: CroneCommand, response: CroneCommand): ReaderState = TransactionAuthBatchStandby(
        current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.commands, current.results, current.events + response
    )

    /**
     * Late completions are ignored once validation has begun. A reader cancel adds a trailing true
     * flag to the auth-required state.
     */
    private fun onOnlinePinCompleted(current: ReaderState, response: CroneCommand): ReaderState {
        return when (current) {
            is OnlinePinEntrance -> TransactionAuthRequired(
                current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, listOf(response.rawData())
            )
            is OnlinePinEntranceCanceledByReader -> TransactionAuthRequired(
                current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, listOf(response.rawData()), true
            )
            is TransactionValidating -> current
            is TransactionValidated -> current
            else -> throw UnexpectedResponseForState(current, response)
        }
    }

    private fun onPinDigitEntered(current: ReaderState, response: CroneCommand): ReaderState {
        return when {
            // Any error status, or a payload that is not exactly one value, drops the connection.
            0 != response.status || 1 != response.size -> Disconnecting
            else -> {
                // The single payload value becomes the new digits count. The state otherwise stays
                // the same, including the app-cancel variants.
                val digits = response[0]
                when (current) {
                    is PinEntrance -> PinEntrance(
                        current.info, current.stats, current.configuration, current.transaction, digits, current.descriptors, current.context
                    )
                    is OnlinePinEntrance -> OnlinePinEntrance(
                        current.info, current.stats, current.configuration, current.transaction, digits, current.transactionConfig
                    )
                    is PinEntranceCanceledByApp -> PinEntranceCanceledByApp(
                        current.info, current.stats, current.configuration, current.transaction, digits, current.descriptors, current.context
                    )
                    is OnlinePinEntranceCanceledByApp -> OnlinePinEntranceCanceledByApp(
                        current.info, current.stats, current.configuration, current.transaction, digits, current.transactionConfig
                    )
                    else -> throw UnexpectedResponseForState(current, response)
                }
            }
        }
    }

    /**
     * Only PIN entry the reader itself cancelled changes state, keeping the digits typed so far.
     * Every other state ignores this, and an error status disconnects.
     */
    private fun onPinEntranceCanceled(current: ReaderState, response: CroneCommand): ReaderState {
        return when (response.status) {
            0 -> when (current) {
                is PinEntrance -> PinEntranceCanceledByReader(current.info, current.stats, current.configuration, current.transaction, current.digits, current.descriptors, current.context)
                is OnlinePinEntrance -> OnlinePinEntranceCanceledByReader(current.info, current.stats, current.configuration, current.transaction, current.digits, current.transactionConfig)
                is PinEntranceCanceledByApp -> current
                else -> current
            }
            else -> Disconnecting
        }
    }

    /**
     * Each start, including a restart from PinEntrance, resets digits to 0. After the auth batch,
     * PIN entry switches to the online variant.
     */
    private fun onPinEntranceStarted(current: ReaderState, response: CroneCommand): ReaderState {
        return when (response.status) {
            0 -> when (current) {
                is TransactionInitialized -> PinEntrance(
                    current.info, current.stats, current.configuration, current.transaction, 0, current.descriptors, current.context
                )
                is TransactionMessageFromReader -> PinEntrance(
                    current.info, current.stats, current.configuration, current.transaction, 0, current.descriptors, current.context
                )
                is TransactionAuthBatchDone -> OnlinePinEntrance(
                    current.info, current.stats, current.configuration, current.transaction, 0, current.transactionConfig
                )
                is PinEntrance -> PinEntrance(
                    current.info, current.stats, current.configuration, current.transaction, 0, current.descriptors, current.context
                )
                else -> throw UnexpectedResponseForState(current, response)
            }
            else -> Disconnecting
        }
    }

    /**
     * For an app-cancelled PIN, this confirmation returns to PIN entry with the digits kept. For
     * TransactionCanceling, it completes the cancel with the stored reason and flag.
     */
    private fun onTransactionCanceled(current: ReaderState, response: CroneCommand): ReaderState {
        return when (current) {
            is PinEntranceCanceledByApp -> PinEntrance(
                current.info, current.stats, current.configuration, current.transaction, current.digits, current.descriptors, current.context
            )
            is OnlinePinEntranceCanceledByApp -> OnlinePinEntrance(
                current.info, current.stats, current.configuration, current.transaction, current.digits, current.transactionConfig
            )
            is TransactionCanceling -> TransactionCanceled(
                current.info, current.stats, current.configuration, current.transaction, current.reason, current.showFailureMessage
            )
            else -> throw UnexpectedResponseForState(current, response)
        }
    }

    /**
     * This extends AssertionError, not Exception, so `catch (e: Exception)` will not catch it.
     */
    class UnexpectedResponseForState(current: ReaderState, response: CroneCommand) : AssertionError("Command $response is not expected in state $current")

}
