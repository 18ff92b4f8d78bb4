package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.RemoveCardState
import com.zalsavel.payments.android.payment.TransactionAuthorizerState
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.*
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderV2.Action.*
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand

// Reducer overloads that turn the current reader state and an incoming action into the next state.
class DatecsReaderV2(
        private val device: Device,
        private val defaultReaderId: String,
        private val defaultStats: ReaderStats,
        sequenceNumber: SequenceNumber,
        private val readerRemovedFromList: BooleanFlag,
        private val sendEvent: (DatecsEvent) -> Unit,
        private val stopReader: () -> Unit
) : DatecsReader {
    private val state: com.zalsavel.android.commons.state.State<ReaderState>
    /**
     * One value is taken from the shared sequence when the reader is built. From then on, each
     * InitTransaction draws its own number from this sequence.
     */
    private val sequence = SequenceNumberImpl(sequenceNumber.next())

    /**
     * No else branch, so this when expression compiles only while every Action subtype has a case.
     * A new action needs both a case here and a reduce overload.
     */
    internal fun reduceCurrentState(current: ReaderState, action: Action): ReaderState =
            when (action) {
                is TurnOn -> reduce(current, action)
                is TurnOff -> reduce(current, action)
                is Configure -> reduce(current, action)
                is EnterPassword -> reduce(current, action)
                is CancelPassword -> reduce(current, action)
                is ShowGratuityOptions -> reduce(current, action)
                is AddGratuity -> reduce(current, action)
                is AddCashback -> reduce(current, action)
                is CancelTransaction -> reduce(current, action)
                is ConfirmTransactionValue -> reduce(current, action)
                is DeclineTransactionValue -> reduce(current, action)
                is ConfirmTransaction -> reduce(current, action)
                is RemoveCardMessageApproved -> reduce(current, action)
                is WakeUp -> reduce(current, action)
                is SleepDetected -> reduce(current, action)
                is SendWakeupChain -> reduce(current, action)
                is AwakeDetected -> reduce(current, action)
                is WakeUpFailed -> reduce(current, action)
                is NotificationReceived -> reduce(current, action)
                is ResponseReceived -> reduce(current, action)
                is ReaderRemoved -> reduce(current, action)
                is ReaderLost -> reduce(current, action)
                is ReaderConnected -> reduce(current, action)
                is ReaderConnectTimedOut -> reduce(current, action)
                is ShowGratuityErrorMessage -> reduce(current, action)
                is ApplyGratuityErrorMessage -> reduce(current, action)
                is SetGratuityValue -> reduce(current, action)
                is SetFinalAmount -> reduce(current, action)
                is SelectInstallment -> reduce(current, action)
                is WaitForInstallment -> reduce(current, action)
                is FailInstallment -> reduce(current, action)
                is InitTransaction -> reduce(current, action)
                is InitTransactionFailed -> reduce(current, action)
                is RequestAuth -> reduce(current, action)
                is RequestValidation -> reduce(current, action)
                is TransactionAuthorizerBatch -> reduce(current, action)
                is TransactionAuthorizerBatchDone -> reduce(current, action)
                is TransactionAuthorizerRunCommand -> reduce(current, action)
                is TransactionAuthorizerFailed -> reduce(current, action)
                is SetTransactionValidated -> reduce(current, action)
                is SetValidationFailed -> reduce(current, action)
                is TransactionValidationRestart -> reduce(current, action)
                is TransactionRequireSignature -> reduce(current, action)
                is TransactionSignatureCollected -> reduce(current, action)
                is TransactionSignatureFailed -> reduce(current, action)
                is TransactionDetached -> reduce(current, action)
                is GetCardStatus -> reduce(current, action)
                is ShowRemoveCardMessage -> reduce(current, action)
                is RemoveCard -> reduce(current, action)
            }

    /**
     * Card removal is accepted from three states, and only for the matching transaction. A removal
     * for another transaction, or in any other state, leaves the state unchanged.
     */
    private fun reduce(current: ReaderState, remove: RemoveCard): ReaderState =
            if (current is CardPresentStatus && current.transaction.id == remove.transactionId) {
                CardIsRemoved(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            } else if (current is ApprovedMessageShown && current.transaction.id == remove.transactionId) {
                // The card can be removed right after the approved message, without the
                // card-status query from GetCardStatus.
                CardIsRemoved(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            } else if (current is RemoveCardMessageShown && current.transaction.id == remove.transactionId) {
                CardIsRemoved(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            } else {
                current
            }

    private fun reduce(current: ReaderState, message: ShowRemoveCardMessage): ReaderState =
            if (current is RemoveCardState.CardStatus && current.transaction.id == message.command.transactionId) {
                ShowingRemoveCardMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload,
                        message.command
                )
            } else {
                current
            }

    private fun reduce(current: ReaderState, card: GetCardStatus): ReaderState =
            if (current is ApprovedMessageShown && current.transaction.id == card.transactionId) {
                WaitingCardStatus(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            } else {
                current
            }

    private fun reduce(current: ReaderState, failed: SetValidationFailed): ReaderState =
            if (current is TransactionValidating && current.transaction.id == failed.id) {
                // The same validation failure ends differently when the transaction has been
                // detached from the reader. In that case there is no reader-side decline to show.
                if (current.isDetachedFromReader) {
                    TransactionFailedDetachedFromReader(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            failed.reason
                    )
                } else {
                    TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            failed.reason
                    )
                }
            } else {
                current
            }

    private fun reduce(current: ReaderState, failed: TransactionSignatureFailed): ReaderState =
            if (current is TransactionSignatureCollectorState && current.transaction.id == failed.id) {
                TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        failed.reason
                )
            } else {
                current
            }

    private fun reduce(current: ReaderState, collected: TransactionSignatureCollected): ReaderState =
            if (current is SignatureCollecting && current.transaction.id == collected.id) {
                SignatureCollected(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.merchantInfo,
                        current.payload,
                        collected.signature,
                        false
                )
            } else {
                current
            }

    private fun reduce(current: ReaderState, signature: TransactionRequireSignature): ReaderState =
            if (current is TransactionValidated) {
                SignatureCollecting(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        signature.merchantInfo,
                        signature.payload,
                        signature.message
                )
            } else {
                // Unlike the id-checked reducers, which keep the state on a mismatch, a signature
                // request in any state other than TransactionValidated goes to throwIfConnected.
                // No transaction id is compared here.
                throwIfConnected(current, signature)
            }

    private fun reduce(current: ReaderState, restart: TransactionValidationRestart): ReaderState =
            if (current is TransactionValidating && current.transaction.id == restart.transaction.id) {
                // A restart while detached cannot re-run on the reader, so it fails with the
                // restart's reason.
                if (current.isDetachedFromReader) {
                    TransactionFailedDetachedFromReader(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            restart.failureReason
                    )
                } else {
                    // The restart goes back to the final-amount step using the transaction carried
                    // by the action, not the current one. The current transactionConfig is
                    // dropped.
                    HasFinalAmount(
                            current.info,
                            current.stats,
                            current.configuration,
                            restart.transaction
                    )
                }
            } else {
                current
            }

    private fun reduce(current: ReaderState, validated: SetTransactionValidated): ReaderState =
            if (current is TransactionValidating && current.transaction.id == validated.id) {
                // The detached flag is kept, so later steps still know whether the reader takes
                // part.
                TransactionValidated(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        validated.payload,
                        current.isDetachedFromReader
                )
            } else {
                current
            }

    private fun reduce(current: ReaderState, failed: TransactionAuthorizerFailed): ReaderState =
            if (current is TransactionAuthorizerState && current.transaction.id == failed.id) {
                // The order of these branches matters. If TxStop was already sent, or the auth was
                // already canceled, the failure ends as a decline. Any other authorizer state
                // first goes through TransactionCanceling, with sendTransactionResult set.
                when {
                    // TxStop has already been sent
                    current is TransactionAuthRequired && current.isTxStopped -> TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            failed.reason
                    )

                    current is TransactionAuthCanceled -> TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            failed.reason
                    )

                    else -> TransactionCanceling(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            failed.reason,
                            sendTransactionResult = true,
                            sentByReader = null
                    )

                }
            } else {
                current
            }

    private fun reduce(current: ReaderState, command: TransactionAuthorizerRunCommand): ReaderState =
            if (current is TransactionAuthBatch) {
                TransactionAuthBatchWaiting(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.commands,
                        current.results,
                        current.events,
                        command.command
                )
            } else if (current is TransactionAuthBatchStandby) {
                TransactionAuthBatchWaiting(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.commands,
                        current.results,
                        current.events,
                        command.command
                )
            } else {
                throwIfConnected(current, command)
            }

    private fun reduce(current: ReaderState, batch: TransactionAuthorizerBatch): ReaderState =
            if (current is TransactionAuthCanceled && current.transaction.id == batch.id) {
                TransactionValidating(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        batch.transactionConfig,
                        listOf(current.event.rawData()),
                        isDetachedFromReader = false
                )
            } else if (current is TransactionAuthRequired && current.transaction.id == batch.id) {
                // internal state
                TransactionAuthBatch(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        batch.transactionConfig,
                        batch.commands,
                        listOf(),
                        listOf()
                )
            } else {
                current
            }

    private fun reduce(current: ReaderState, done: TransactionAuthorizerBatchDone): ReaderState =
            if (current is TransactionAuthBatch) {
                TransactionAuthBatchDone(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig
                )
            } else if (current is TransactionAuthBatchStandby) {
                TransactionAuthBatchDone(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig
                )
            } else if (current is OnlinePinEntrance
                    || current is TransactionAuthBatchDone) {
                current
            } else {
                throwIfConnected(current, done)
            }

    private fun reduce(current: ReaderState, auth: RequestAuth): ReaderState =
            if (current is TransactionConfirmedByReader && current.transaction.id == auth.id) {
                TransactionAuthRequired(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        auth.config,
                        auth.response
                )
            } else {
                throwIfConnected(current, auth)
            }

    private fun reduce(current: ReaderState, validation: RequestValidation): ReaderState =
            if (current is TransactionCanceledByReader && current.transaction.id == validation.id) {
                TransactionValidating(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        validation.config,
                        validation.response,
                        isDetachedFromReader = false
                )
            } else {
                throwIfConnected(current, validation)
            }

    private fun reduce(current: ReaderState, transaction: InitTransaction): ReaderState =
            if (current is HasDescriptors) {
                TransactionFetchingCardState(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.descriptors,
                    transaction.context,
                    transaction.command.toCroneCommand(sequence.nextValue())
                )
            } else {
                throwIfConnected(current, transaction)
            }

    private fun reduce(
            current: ReaderState,
            amount: SetFinalAmount
    ): ReaderState =
            if (current is HasGratuityValue && current.transaction.id == amount.transaction.id) {
                // The transaction from the action replaces the current one, so any amount changes
                // it carries take effect here.
                HasFinalAmount(
                        current.info,
                        current.stats,
                        current.configuration,
                        amount.transaction
                )
            } else if (current is InstallmentSelected && current.transaction.id == amount.transaction.id) {
                HasFinalAmount(
                        current.info,
                        current.stats,
                        current.configuration,
                        amount.transaction
                )
            } else {
                throwIfConnected(current, amount)
            }

    private fun reduce(
            current: ReaderState,
            installment: SelectInstallment
    ): ReaderState =
            if (current is WaitingForInstallment && current.transaction.id == installment.id) {
                InstallmentSelected(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        installment.option
                )
            } else {
                throwIfConnected(current, installment)
            }

    private fun reduce(current: ReaderState, installment: WaitForInstallment): ReaderState =
            if (current is HasGratuityValue && current.transaction.id == installment.id) {
                // The last argument starts as null when the waiting message is shown.
                ShowingWaitingForInstallmentMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        installment.options,
                        installment.message,
                        null
                )
            } else {
                throwIfConnected(current, installment)
            }

    private fun reduce(current: ReaderState, installment: FailInstallment): ReaderState =
            if (current is HasGratuityValue && current.transaction.id == installment.id) {
                // This state has no transactionConfig yet, so the decline is built with null.
                TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        installment.reason
                )
            } else if (current is WaitingForInstallment && current.transaction.id == installment.id) {
                // The same decline applies whether the installment step had started or not.
                TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        installment.reason
                )
            } else {
                throwIfConnected(current, installment)
            }

    private fun reduce(current: ReaderState, value: SetGratuityValue): ReaderState =
            if (current is TransactionStarted && current.transaction.id == value.transaction.id) {
                HasGratuityValue(
                        current.info,
                        current.stats,
                        current.configuration,
                        value.transaction
                )
            } else if (current is GratuityProvided && current.transaction.id == value.transaction.id) {
                HasGratuityValue(
                        current.info,
                        current.stats,
                        current.configuration,
                        value.transaction
                )
            } else {
                throwIfConnected(current, value)
            }

    private fun reduce(current: ReaderState, message: ShowGratuityErrorMessage): ReaderState =
            if (current is GratuityProvided && current.transaction.id == message.id) {
                ShowingGratuityErrorMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.requestType,
                        current.maxPercentage,
                        current.allowCents,
                        message.error,
                        message.message
                )
            } else {
                throwIfConnected(current, message)
            }

    private fun reduce(current: ReaderState, up: WakeUp): ReaderState =
            if (current is Sleeping) {
                // The cnValue is carried into WakingUp.
                WakingUp(current.cnValue)
            } else {
                current
            }

    private fun reduce(current: ReaderState, chain: SendWakeupChain): ReaderState =
            if (current is WakingUp) {
                AwaitingAwake(chain.data)
            } else {
                throwIfConnected(current, chain)
            }

    private fun reduce(current: ReaderState, failed: InitTransactionFailed): ReaderState =
            if (current is HasDescriptors) {
                TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        failed.reason
                )
            } else if (current is TransactionInitializationFailed) {
                TransactionDeclined(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        null,
                        failed.reason
                )
            } else {
                throwIfConnected(current, failed)
            }

}
