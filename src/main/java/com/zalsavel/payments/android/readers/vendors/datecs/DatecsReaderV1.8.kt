package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.GratuityInfo
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.create
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand

/**
 * Reducers that turn each incoming action into the next reader state, or pass
 * the state on to throwIfConnected when the action does not apply.
 */
internal class DatecsReaderV1 : DatecsReader {

    /**
     * One counter serves both the gratuity and the transaction-init commands, so every accepted
     * RequestGratuity or InitTransaction draws its next value; actions that are ignored or
     * rejected leave it untouched.
     */
    private val sequence = SequenceNumberImpl()

    /**
     * The batch starts with an empty result list.
     */
    private fun reduce(current: ReaderState, batch: Action.UpdateDescriptorsBatch): ReaderState = when(current) {
        is State.FetchUpdateDescriptors -> State.FetchUpdateDescriptorsBatch(current.info, current.configuration, batch.commands, emptyList(), batch.context)
        else -> throwIfConnected(current, batch)
    }
    /**
     * The done status is recorded as the battery percentage, whether or not a batch was started
     * first.
     */
    private fun reduce(current: ReaderState, done: Action.UpdateDescriptorsDone): ReaderState = when(current) {
        is State.FetchUpdateDescriptors -> State.FetchingBatteryStats(current.info, current.configuration, CardReaderStats.create(batteryPercentage = done.status))
        is State.FetchUpdateDescriptorsBatch -> State.FetchingBatteryStats(current.info, current.configuration, CardReaderStats.create(batteryPercentage = done.status))
        else -> throwIfConnected(current, done)
    }
    private fun reduce(current: ReaderState, failed: Action.UpdateDescriptorsFailed): ReaderState = when(current) {
        is State.FetchUpdateDescriptors -> State.ConfigurationFailing(current.info, failed.error, failed.message)
        is State.FetchUpdateDescriptorsBatch -> State.ConfigurationFailing(current.info, failed.error, failed.message)
        else -> throwIfConnected(current, failed)
    }
    /**
     * While an update batch is running, the state stays UpdateBatching with its pending command
     * and only picks up the transaction; the other update states give way to TransactionStarted.
     */
    private fun reduce(current: ReaderState, transaction: Action.StartTransaction): ReaderState = when(current) {
        is State.Ready -> State.TransactionStarted(current.info, current.stats, current.configuration, transaction.transaction)
        is State.WaitingForAmount -> State.TransactionStarted(current.info, current.stats, current.configuration, transaction.transaction)
        is State.UpdateStarted -> State.TransactionStarted(current.info, current.stats, current.configuration, transaction.transaction)
        is State.UpdateFailed -> State.TransactionStarted(current.info, current.stats, current.configuration, transaction.transaction)
        is State.UpdateBatch -> State.TransactionStarted(current.info, current.stats, current.configuration, transaction.transaction)
        is State.UpdateBatching -> State.UpdateBatching(current.info, current.stats, current.configuration, current.command, transaction.transaction)
        else -> throwIfConnected(current, transaction)
    }
    /**
     * The batch starts with an empty result list and keeps the transaction that reached its final
     * amount.
     */
    private fun reduce(current: ReaderState, batch: Action.DescriptorFetcherBatch): ReaderState = when(current) {
        is State.HasFinalAmount -> DatecsReader.State.FetchDescriptorsBatch(current.info, current.stats, current.configuration, current.transaction, batch.commands, emptyList())
        else -> throwIfConnected(current, batch)
    }
    private fun reduce(current: ReaderState, failed: Action.DescriptorFetcherFailed): ReaderState = when(current) {
        is State.HasFinalAmount -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, failed.reason)
        else -> throwIfConnected(current, failed)
    }
    /**
     * A cancellation that lands before the descriptors arrive wins: the fetched descriptors are
     * dropped and the stored cancel reason declines the transaction.
     */
    private fun reduce(current: ReaderState, descriptors: Action.SetHasDescriptors): ReaderState = when(current) {
        is State.FetchDescriptorsCanceled -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, current.reason)
        is State.FetchDescriptorsBatch -> State.HasDescriptors(current.info, current.stats, current.configuration, current.transaction, descriptors.descriptors)
        else -> throwIfConnected(current, descriptors)
    }
    // Requests for another transaction leave the state unchanged
    private fun reduce(current: ReaderState, gratuity: Action.RequestGratuity): ReaderState = when {
        // Any state that carries no transaction is also returned as is, so this check must stay
        // ahead of the type branches below.
        current !is TransactionReaderStates || current.transaction.id != gratuity.transaction.id -> current
        // A new sequence number is drawn each time WaitingForGratuity is entered, including
        // re-entry from the error message state below.
        current is State.TransactionStarted -> State.WaitingForGratuity(
            current.info, current.stats, current.configuration,
            gratuity.transaction, gratuity.requestType,
            gratuity.maxPercentage, gratuity.allowCents,
            gratuity.command.toCroneCommand(sequence.nextValue())
        )
        current is State.GratuityErrorMessageShown -> State.WaitingForGratuity(
            current.info, current.stats, current.configuration,
            gratuity.transaction, gratuity.requestType,
            gratuity.maxPercentage, gratuity.allowCents,
            gratuity.command.toCroneCommand(sequence.nextValue())
        )
        // A gratuity request arriving after the transaction was declined, failed or completed is
        // absorbed here rather than treated as out of order.
        current is State.TransactionDeclined
        || current is TransactionReaderStates.Failing
        || current is TransactionReaderStates.Completed -> current
        else -> throwIfConnected(current, gratuity)
    }

    /**
     * Cancellation must match both the state and the transaction id; a mismatch goes to
     * throwIfConnected, unlike RequestGratuity, which ignores it. A gratuity requested in app
     * declines the transaction at once; otherwise the state moves to CancelingGratuity with the
     * original request type and limits.
     */
    private fun reduce(current: ReaderState, gratuity: Action.CancelGratuity): ReaderState = when {
        current !is State.CancelGratuityRequested
        || current.transaction.id != gratuity.id
        -> throwIfConnected(current, gratuity)
        (current.transaction.gratuity as? GratuityInfo.Requested)?.inApp == true -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, gratuity.reason)
        else -> State.CancelingGratuity(
            current.info, current.stats, current.configuration, current.transaction, current.requestType,
            current.maxPercentage, current.allowCents, gratuity.reason
        )
    }

    private fun reduce(current: ReaderState, gratuity: Action.FailGratuity): ReaderState = when {
        // Gratuity failure declines from either the started or the provided state, and only when
        // the transaction id matches.
        current is State.TransactionStarted && current.transaction.id == gratuity.id -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, gratuity.reason)
        current is State.GratuityProvided && current.transaction.id == gratuity.id -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, gratuity.reason)
        else -> throwIfConnected(current, gratuity)
    }
    private fun reduce(current: ReaderState, value: Action.SetGratuityValue): ReaderState = when {
        current is State.TransactionStarted && current.transaction.id == value.transaction.id -> State.HasGratuityValue(current.info, current.stats, current.configuration, value.transaction)
        current is State.GratuityProvided && current.transaction.id == value.transaction.id -> State.HasGratuityValue(current.info, current.stats, current.configuration, value.transaction)
        else -> throwIfConnected(current, value)
    }
    private fun reduce(current: ReaderState, message: Action.ShowGratuityErrorMessage): ReaderState = when {
        current is State.GratuityProvided && current.transaction.id == message.id -> {
            State.ShowingGratuityErrorMessage(current.info, current.stats, current.configuration, current.transaction, current.requestType, current.maxPercentage, current.allowCents, message.error, message.message)
        }
        else -> throwIfConnected(current, message)
    }

    private fun reduce(current: ReaderState, installment: Action.FailInstallment): ReaderState = when {
        current is State.HasGratuityValue && current.transaction.id == installment.id -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, installment.reason)
        current is State.WaitingForInstallment && current.transaction.id == installment.id -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, installment.reason)
        else -> throwIfConnected(current, installment)
    }

    private fun reduce(current: ReaderState, installment: Action.WaitForInstallment): ReaderState = when {
        current is State.HasGratuityValue && current.transaction.id == installment.id -> {
            State.ShowingWaitingForInstallmentMessage(
                current.info, current.stats, current.configuration, current.transaction,
                installment.options, installment.message, null
            )
        }
        else -> throwIfConnected(current, installment)
    }

    private fun reduce(current: ReaderState, installment: Action.SelectInstallment): ReaderState = when {
        current is State.WaitingForInstallment && current.transaction.id == installment.id -> State.InstallmentSelected(current.info, current.stats, current.configuration, current.transaction, installment.option)
        else -> throwIfConnected(current, installment)
    }

    /**
     * The final amount is taken from the action's transaction, which replaces the one held in the
     * current state.
     */
    private fun reduce(current: ReaderState, amount: Action.SetFinalAmount): ReaderState = when {
        current is State.HasGratuityValue && current.transaction.id == amount.transaction.id -> State.HasFinalAmount(current.info, current.stats, current.configuration, amount.transaction)
        current is State.InstallmentSelected && current.transaction.id == amount.transaction.id -> State.HasFinalAmount(current.info, current.stats, current.configuration, amount.transaction)
        else -> throwIfConnected(current, amount)
    }
    /**
     * A sequence number is drawn only when descriptors are present; any other state goes to
     * throwIfConnected without consuming one.
     */
    private fun reduce(current: ReaderState, transaction: Action.InitTransaction): ReaderState = when(current) {
        is State.HasDescriptors -> State.TransactionFetchingCardState(current.info, current.stats, current.configuration, current.transaction, current.descriptors, transaction.context, transaction.command.toCroneCommand(sequence.nextValue()))
        else -> throwIfConnected(current, transaction)
    }

    private fun reduce(current: ReaderState, auth: Action.RequestAuth): ReaderState = when {
        current is State.TransactionConfirmedByReader && current.transaction.id == auth.id -> State.TransactionAuthRequired(current.info, current.stats, current.configuration, current.transaction, auth.config, auth.response)
        else -> throwIfConnected(current, auth)
    }

    private fun reduce(current: ReaderState, validation: Action.RequestValidation): ReaderState = when {
        current is State.TransactionCanceledByReader && current.transaction.id == validation.id -> State.TransactionValidating(current.info, current.stats, current.configuration, current.transaction, validation.config, validation.response, false)
        else -> throwIfConnected(current, validation)
    }

    /**
     * Failure is accepted both before and after the reader reported init failure; both end in a
     * decline with the action's reason.
     */
    private fun reduce(current: ReaderState, failed: Action.InitTransactionFailed): ReaderState = when(current) {
        is State.HasDescriptors -> State.TransactionDeclined(current.info, current.stats, current.configuration, current.transaction, null, failed.reason)
        is State.TransactionInitializationFailed -> State.TransactionDeclined(current.info, current.stats,  current.configuration, current.transaction, null, failed.reason)
        else -> throwIfConnected(current, failed)
    }

    /**
     * Unlike most reducers here, a batch in an unexpected state or for another transaction id is
     * dropped and the current state returned, so it never reaches throwIfConnected.
     */
    private fun reduce(current: ReaderState, batch: Action.TransactionAuthorizerBatch): ReaderState = when {
        // After auth was canceled the batch commands are not run; the canceled event's raw data
        // becomes the only response passed on to validation.
        current is State.TransactionAuthCanceled && current.transaction.id == batch.id -> State.TransactionValidating(current.info, current.stats, current.configuration, current.transaction, batch.transactionConfig, listOf(current.event.rawData()), false)
        current is State.TransactionAuthRequired && current.transaction.id == batch.id -> State.TransactionAuthBatch(current.info, current.stats, current.configuration, current.transaction, batch.transactionConfig, batch.commands, emptyList(), emptyList())
        else -> current
    }
    /**
     * A fresh batch and one on standby both move to waiting on the given command; commands,
     * results and events carry over unchanged.
     */
    private fun reduce(current: ReaderState, command: Action.TransactionAuthorizerRunCommand): ReaderState = when (current) {
        is State.TransactionAuthBatch -> State.TransactionAuthBatchWaiting(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.commands, current.results, current.events, command.command)
        is State.TransactionAuthBatchStandby -> State.TransactionAuthBatchWaiting(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig, current.commands, current.results, current.events, command.command)
        else -> throwIfConnected(current, command)
    }

}
