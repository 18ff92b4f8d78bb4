package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.payment.GratuityInfo
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.create
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderWithAccessibilitySupport
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.SequenceNumberImpl
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand

/**
 * Reducer for this reader. Each overload maps the current state and one action to the next state.
 * Any state an overload does not handle goes to throwIfConnected, so an action that arrives out of
 * order never moves the state silently.
 */
internal class DatecsReaderTouchV1 : DatecsReader, ReaderWithAccessibilitySupport {

    /**
     * Supplies the sequence number for every reader command built with toCroneCommand. Each such
     * call consumes a value, so only the branches that build a command advance the counter.
     */
    private val sequence: SequenceNumberImpl

    /**
     * Only a failed configuration can return to NotConfigured, keeping the reader info. From any
     * other state, throwIfConnected decides.
     */
    private fun reduce(current: ReaderState, action: Action.SetNotConfiguredState): ReaderState = when (current) {
        is State.ConfigurationFailed -> State.NotConfigured(current.info)
        else -> throwIfConnected(current, action)
    }

    //region unexpected reader state

    private fun reduce(current: ReaderState, action: Action.InvalidTransport): ReaderState = State.Invalid

    //endregion

    //region reader configuration and descriptors fetcher
    private fun reduce(current: ReaderState, action: Action.UpdateDescriptorsBatch): ReaderState = when (current) {
        is State.FetchUpdateDescriptors -> State.FetchUpdateDescriptorsBatch(current.info, current.configuration, action.commands, emptyList(), action.context)
        else -> throwIfConnected(current, action)
    }

    /**
     * Both the single-fetch and batch states finish the same way. The stats are built from
     * action.status, and the batch results gathered so far are not carried forward.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateDescriptorsDone): ReaderState = when (current) {
        is State.FetchUpdateDescriptors -> State.FetchingBatteryStats(current.info, current.configuration, CardReaderStats.create(status = action.status))
        is State.FetchUpdateDescriptorsBatch -> State.FetchingBatteryStats(current.info, current.configuration, CardReaderStats.create(status = action.status))
        else -> throwIfConnected(current, action)
    }

    /**
     * ConfigurationFailing keeps only the info. The configuration from the fetch states is
     * dropped.
     */
    private fun reduce(current: ReaderState, action: Action.UpdateDescriptorsFailed): ReaderState = when {
        current is State.FetchUpdateDescriptors -> State.ConfigurationFailing(current.info, action.error, action.message)
        current is State.FetchUpdateDescriptorsBatch -> State.ConfigurationFailing(current.info, action.error, action.message)
        else -> throwIfConnected(current, action)
    }
    //endregion

    //region transaction start & descriptor fetcher
    private fun reduce(current: ReaderState, action: Action.StartTransaction): ReaderState = when (current) {
        is State.Ready -> State.TransactionStarted(current.info, current.stats, current.configuration, action.transaction)
        is State.WaitingForAmount -> State.TransactionStarted(current.info, current.stats, current.configuration, action.transaction)
        is State.UpdateStarted -> State.TransactionStarted(current.info, current.stats, current.configuration, action.transaction)
        is State.UpdateFailed -> State.TransactionStarted(current.info, current.stats, current.configuration, action.transaction)
        is State.UpdateBatch -> State.TransactionStarted(current.info, current.stats, current.configuration, action.transaction)
        is State.UpdateBatching -> State.UpdateBatching(current.info, current.stats, current.configuration, current.command, action.transaction)
        else -> throwIfConnected(current, action)
    }

    /**
     * A descriptor batch starts with an empty result list. Results are gathered while in
     * FetchDescriptorsBatch.
     */
    private fun reduce(current: ReaderState, action: Action.DescriptorFetcherBatch): ReaderState = when (current) {
        is State.HasFinalAmount -> State.FetchDescriptorsBatch(current.info, current.stats, current.configuration, current.transaction, action.commands, emptyList())
        else -> throwIfConnected(current, action)
    }

    /**
     * The fifth argument is null in every decline here. The reason comes from the action.
     */
    private fun reduce(current: ReaderState, action: Action.DescriptorFetcherFailed): ReaderState = when (current) {
        is State.HasFinalAmount -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, action.reason)
        else -> throwIfConnected(current, action)
    }

    /**
     * If fetching was cancelled, the delivered descriptors are discarded and the transaction is
     * declined with the reason stored at cancel time, not one from this action.
     */
    private fun reduce(current: ReaderState, action: Action.SetHasDescriptors): ReaderState = when (current) {
        is State.FetchDescriptorsCanceled -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, current.reason)
        is State.FetchDescriptorsBatch -> State.HasDescriptors(current.info, current.stats, current.configuration, current.transaction, action.descriptors)
        else -> throwIfConnected(current, action)
    }
    //endregion

    //region gratuity

    private fun reduce(current: ReaderState, action: Action.RequestGratuity): ReaderState {
        // Unlike the other handlers, a non-transaction state or a different transaction id returns
        // the current state unchanged instead of calling throwIfConnected. A gratuity request for
        // a stale transaction is dropped.
        return if (current is TransactionReaderStates && current.transaction.id == action.transaction.id) {
            // A sequence number is taken only in the two branches that enter WaitingForGratuity.
            // The terminal and ignored branches leave the counter untouched.
            when (current) {
                is State.TransactionStarted -> State.WaitingForGratuity(current.info, current.stats, current.configuration, action.transaction, action.requestType, action.maxPercentage, action.allowCents, action.command.toCroneCommand(sequence.nextValue()))
                is State.GratuityErrorMessageShown -> State.WaitingForGratuity(current.info, current.stats, current.configuration, action.transaction, action.requestType, action.maxPercentage, action.allowCents, action.command.toCroneCommand(sequence.nextValue()))

                // the transaction has already ended, the request is ignored
                is State.TransactionDeclined,
                is TransactionReaderStates.Failing,
                is TransactionReaderStates.Completed -> current

                else -> throwIfConnected(current, action)
            }
        } else current
    }

    /**
     * For an in-app gratuity nothing is sent to the reader, so command is null and no sequence
     * number is consumed. The id and terminal-state rules match RequestGratuity.
     */
    private fun reduce(current: ReaderState, action: Action.RequestInAppGratuity): ReaderState {
        return if (current is TransactionReaderStates && current.transaction.id == action.transaction.id) {
            when (current) {
                is State.TransactionStarted -> State.WaitingForGratuity(
                    current.info, current.stats,
                    current.configuration, action.transaction, action.requestType,
                    action.maxPercentage, action.allowCents, command = null
                )
                is State.GratuityErrorMessageShown -> State.WaitingForGratuity(
                    current.info, current.stats,
                    current.configuration, action.transaction, action.requestType,
                    action.maxPercentage, action.allowCents, command = null
                )
                is State.TransactionDeclined,
                is TransactionReaderStates.Failing,
                is TransactionReaderStates.Completed -> current
                else -> throwIfConnected(current, action)
            }
        } else current
    }

    private fun reduce(current: ReaderState, action: Action.CancelGratuity): ReaderState {
        // Cancelling is accepted only after CancelGratuityRequested for the same transaction id.
        // Every other case goes to throwIfConnected.
        return if (current is State.CancelGratuityRequested && current.transaction.id == action.id) {
            val gratuity = current.transaction.gratuity
            // An in-app gratuity has no reader prompt to withdraw, so the transaction is declined
            // at once. Otherwise CancelingGratuity keeps the prompt parameters and the reason for
            // the reader-side cancel.
            if (gratuity is GratuityInfo.Requested && gratuity.inApp) {
                State.TransactionDeclined(
                    current.info, current.stats, current.configuration,
                    current.transaction,
                    null, action.reason
                )
            } else {
                State.CancelingGratuity(
                    current.info, current.stats, current.configuration, current.transaction,
                    current.requestType, current.maxPercentage, current.allowCents,
                    action.reason
                )
            }
        } else throwIfConnected(current, action)
    }

    /**
     * Gratuity can fail before a prompt (TransactionStarted) or after input (GratuityProvided).
     * The id must match in both cases.
     */
    private fun reduce(current: ReaderState, action: Action.FailGratuity): ReaderState {
        if (current is State.TransactionStarted && current.transaction.id == action.id) {
            return State.TransactionDeclined(
                current.info, current.stats, current.configuration,
                current.transaction, null, action.reason
            )
        }
        if (current is State.GratuityProvided && current.transaction.id == action.id) {
            return State.TransactionDeclined(
                current.info, current.stats, current.configuration,
                current.transaction, null, action.reason
            )
        }
        return throwIfConnected(current, action)
    }

    /**
     * The stored transaction is replaced by action.transaction, which carries the gratuity value.
     * Three source states are accepted, each only for a matching id.
     */
    private fun reduce(current: ReaderState, action: Action.SetGratuityValue): ReaderState {
        if (current is State.TransactionStarted && current.transaction.id == action.transaction.id) {
            return State.HasGratuityValue(
                current.info, current.stats,
                current.configuration, action.transaction
            )
        }
        if (current is State.GratuityProvided && current.transaction.id == action.transaction.id) {
            return State.HasGratuityValue(
                current.info, current.stats,
                current.configuration, action.transaction
            )
        }
        if (current is State.WaitingForGratuity && current.transaction.id == action.transaction.id) {
            return State.HasGratuityValue(
                current.info, current.stats,
                current.configuration, action.transaction
            )
        }
        return throwIfConnected(current, action)
    }

    private fun reduce(current: ReaderState, action: Action.ShowGratuityErrorMessage): ReaderState {
        // The error message keeps the prompt parameters so that GratuityErrorMessageShown can
        // issue the gratuity request again.
        if (current is State.GratuityProvided && current.transaction.id == action.id) {
            return State.ShowingGratuityErrorMessage(
                current.info, current.stats, current.configuration, current.transaction,
                current.requestType, current.maxPercentage, current.allowCents,
                action.error, action.message
            )
        }
        return throwIfConnected(current, action)
    }

    //endregion

    //region installment
    private fun reduce(current: ReaderState, action: Action.SetFinalAmount): ReaderState {
        // The final amount can come straight after the gratuity or after an installment choice.
        // Both paths replace the transaction with action.transaction.
        if (current is State.HasGratuityValue && current.transaction.id == action.transaction.id) {
            return State.HasFinalAmount(
                current.info, current.stats,
                current.configuration, action.transaction
            )
        }
        if (current is State.InstallmentSelected && current.transaction.id == action.transaction.id) {
            return State.HasFinalAmount(
                current.info, current.stats,
                current.configuration, action.transaction
            )
        }
        return throwIfConnected(current, action)
    }

    private fun reduce(current: ReaderState, action: Action.SelectInstallment): ReaderState {
        // The chosen option is stored with the transaction. The amount is finalized later by
        // SetFinalAmount.
        if (current is State.WaitingForInstallment && current.transaction.id == action.id) {
            return State.InstallmentSelected(
                current.info, current.stats, current.configuration,
                current.transaction, action.option
            )
        }
        return throwIfConnected(current, action)
    }

    private fun reduce(current: ReaderState, action: Action.WaitForInstallment): ReaderState {
        // The last argument starts as null. Only a HasGratuityValue state with a matching id can
        // show the installment prompt.
        return if (current is State.HasGratuityValue && current.transaction.id == action.id) {
            State.ShowingWaitingForInstallmentMessage(
                current.info, current.stats,
                current.configuration, current.transaction,
                action.options, action.message, null
            )
        } else throwIfConnected(current, action)
    }

    /**
     * Installment failure declines the transaction from either the pre-prompt state or the waiting
     * state. The fifth argument is null, as in every decline here.
     */
    private fun reduce(current: ReaderState, action: Action.FailInstallment): ReaderState {
        if (current is State.HasGratuityValue && current.transaction.id == action.id) {
            return State.TransactionDeclined(
                current.info, current.stats, current.configuration,
                current.transaction, null, action.reason
            )
        }
        if (current is State.WaitingForInstallment && current.transaction.id == action.id) {
            return State.TransactionDeclined(
                current.info, current.stats, current.configuration,
                current.transaction, null, action.reason
            )
        }
        return throwIfConnected(current, action)
    }

    //endregion

    //region init transaction & payment application selector
    private fun reduce(current: ReaderState, action: Action.InitTransaction): ReaderState = when (current) {
        is State.HasDescriptors -> State.TransactionFetchingCardState(current.info, current.stats, current.configuration, current.transaction, current.descriptors, action.context, action.command.toCroneCommand(sequence.nextValue()))
        else -> throwIfConnected(current, action)
    }

    /**
     * The descriptors and context carry over from SelectPaymentApp. A new sequence number is
     * consumed for the selection command.
     */
    private fun reduce(current: ReaderState, action: Action.SelectExtApp): ReaderState {
        if (current is State.SelectPaymentApp && current.transaction.id == action.id) {
            return State.SelectingPaymentApp(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                action.command.toCroneCommand(sequence.nextValue()),
                current.descriptors,
                current.context
            )
        }

        return throwIfConnected(current, action)
    }

    private fun reduce(current: ReaderState, action: Action.RequestAuth): ReaderState {
        // Only a reader confirmation for the same transaction can lead to online authorization.
        // The config and response come from the action.
        if (current is State.TransactionConfirmedByReader && current.transaction.id == action.id) {
            return State.TransactionAuthRequired(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                action.config,
                action.response
            )
        }

        return throwIfConnected(current, action)
    }

    private fun reduce(current: ReaderState, action: Action.RequestValidation): ReaderState {
        // Validation after a reader-side cancel starts with retry = false, marking the first
        // attempt.
        if (current is State.TransactionCanceledByReader && current.transaction.id == action.id) {
            return State.TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                action.config,
                action.response,
                retry = false
            )
        }

        return throwIfConnected(current, action)
    }

    /**
     * Initialization can fail before or after TransactionInitializationFailed. Both cases decline
     * with the action's reason.
     */
    private fun reduce(current: ReaderState, action: Action.InitTransactionFailed): ReaderState = when (current) {
        is State.HasDescriptors -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, action.reason)
        is State.TransactionInitializationFailed -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, action.reason)
        else -> throwIfConnected(current, action)
    }
    //endregion
}
