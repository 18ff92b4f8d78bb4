package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.payment.RemoveCardState
import com.zalsavel.payments.android.payment.TransactionAuthorizerState
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderWithAccessibilitySupport
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ApprovedMessageShown
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.CardIsRemoved
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.CardPresentStatus
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.DisplayApprovedMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.HasFinalAmount
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.OnlinePinEntrance
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.PaymentCanceledMessageShown
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.RemoveCardMessageShown
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ShowingApprovedMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ShowingPaymentCanceledMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ShowingRemoveCardMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.ShowingThankYouMessage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.SignatureCollected
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.SignatureCollecting
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionApproved
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthBatch
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthBatchDone
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthBatchStandby
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthBatchWaiting
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthCanceled
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionAuthRequired
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionCanceling
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionDeclined
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionFailedDetachedFromReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionValidated
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.TransactionValidating
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.WaitingCardStatus

/**
 * Reducer for the reader's transaction state machine. Each overload maps one Action onto the
 * current ReaderState and returns the next state. When the action's transaction id does not match
 * the current transaction, the current state is returned unchanged, so late or duplicate actions
 * from an earlier transaction have no effect.
 */
class DatecsReaderTouchV1 : DatecsReader, ReaderWithAccessibilitySupport {

    /**
     * Approval is accepted only after validation or after signature collection. In both cases the
     * payload is taken from the action, not from the previous state.
     */
    private fun reduce(current: ReaderState, action: Action.TransactionApproved): ReaderState {
        return when (current) {
            is TransactionValidated -> current.takeIf {
                it.transaction.id == action.id
            }?.let {
                TransactionApproved(
                        info = it.info,
                        stats = it.stats,
                        configuration = it.configuration,
                        transaction = it.transaction,
                        transactionConfig = it.transactionConfig,
                        payload = action.payload,
                        isDetachedFromReader = it.isDetachedFromReader
                )
            } ?: current
            is SignatureCollected -> current.takeIf {
                it.transaction.id == action.id
            }?.let {
                TransactionApproved(
                        info = it.info,
                        stats = it.stats,
                        configuration = it.configuration,
                        transaction = it.transaction,
                        transactionConfig = it.transactionConfig,
                        payload = action.payload,
                        isDetachedFromReader = it.isDetachedFromReader
                )
            } ?: current
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.TransactionAuthorizerBatch): ReaderState {
        return when (current) {
            is TransactionAuthCanceled -> current.takeIf {
                it.transaction.id == action.id
            }?.let {
                // The authorizer cancellation sends the flow back into validation. The event list
                // is restarted with only the cancellation event's raw data. The action's
                // transactionConfig replaces the one in the current state, and the flow is marked
                // attached to the reader.
                TransactionValidating(
                        // transaction canceled by authorizer,
                        // continue with validation
                        info = it.info,
                        stats = it.stats,
                        configuration = it.configuration,
                        transaction = it.transaction,
                        transactionConfig = action.transactionConfig,
                        events = listOf(it.event.rawData()),
                        isDetachedFromReader = false
                )
            } ?: current
            is TransactionAuthRequired -> current.takeIf {
                it.transaction.id == action.id
            }?.let {
                // A new batch starts with the action's commands and empty results and events.
                // Other states return `current` here rather than going to throwIfConnected.
                TransactionAuthBatch(
                        info = it.info,
                        stats = it.stats,
                        configuration = it.configuration,
                        transaction = it.transaction,
                        transactionConfig = action.transactionConfig,
                        commands = action.commands,
                        results = emptyList(),
                        events = emptyList()
                )
            } ?: current
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerRunCommand
    ): ReaderState {
        // Unlike most overloads, this one does not compare transaction ids. Results and events
        // gathered so far are carried into the waiting state along with the command to run.
        return when (current) {
            is TransactionAuthBatch -> TransactionAuthBatchWaiting(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    commands = current.commands,
                    results = current.results,
                    events = current.events,
                    cmd = action.command
            )
            is TransactionAuthBatchStandby -> TransactionAuthBatchWaiting(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    commands = current.commands,
                    results = current.results,
                    events = current.events,
                    cmd = action.command
            )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerFailed
    ): ReaderState {
        return when (current) {
            is TransactionAuthorizerState -> current.takeIf {
                it.transaction.id == action.id
            }?.let {
                when {
                    // `&&` binds tighter than `||`, so this reads (AuthRequired and isTxStopped)
                    // or AuthCanceled. Only those cases decline directly. Every other authorizer
                    // state with a matching id goes through TransactionCanceling.
                    it is TransactionAuthRequired
                    && it.isTxStopped
                    || it is TransactionAuthCanceled -> TransactionDeclined(
                            info = it.info,
                            stats = it.stats,
                            configuration = it.configuration,
                            transaction = it.transaction,
                            transactionConfig = it.transactionConfig,
                            reason = action.reason
                    )
                    else -> TransactionCanceling(
                            it.info,
                            it.stats,
                            it.configuration,
                            it.transaction,
                            action.reason,
                            true,
                            null
                    )
                }
            } ?: current
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionAuthorizerBatchDone
    ): ReaderState {
        // No id check here either. Both Batch and Standby close the batch and drop the commands,
        // results and events.
        return when (current) {
            is TransactionAuthBatch -> TransactionAuthBatchDone(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig
            )
            is TransactionAuthBatchStandby -> TransactionAuthBatchDone(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig
            )
            // waiting for online PIN entrance: keep the current state
            is OnlinePinEntrance -> current
            // batch already done: keep the current state
            is TransactionAuthBatchDone -> current
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(current: ReaderState, action: Action.GetCardStatus): ReaderState {
        // A card status is requested only once the approved message has been shown for the same
        // transaction.
        return if (current is ApprovedMessageShown && current.transaction.id == action.transactionId) {
            WaitingCardStatus(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload
            )
        } else {
            current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ShowRemoveCardMessage
    ): ReaderState {
        // The id to match comes from `action.command`. Any RemoveCardState.CardStatus qualifies.
        return if (current is RemoveCardState.CardStatus && current.transaction.id == action.command.transactionId) {
            ShowingRemoveCardMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload,
                    command = action.command
            )
        } else {
            current
        }
    }


    private fun reduce(
        current: ReaderState,
        action: Action.RemoveCard
    ): ReaderState {
        // The card counts as removed from three states: card present, approved message shown, or
        // remove-card message shown. All other states ignore the action.
        return when (current) {
            is CardPresentStatus -> if (current.transaction.id == action.transactionId) {
                CardIsRemoved(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        payload = current.payload
                )
            } else {
                current
            }
            is ApprovedMessageShown -> if (current.transaction.id == action.transactionId) {
                CardIsRemoved(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        payload = current.payload
                )
            } else {
                current
            }
            is RemoveCardMessageShown -> if (current.transaction.id == action.transactionId) {
                CardIsRemoved(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        payload = current.payload
                )
            } else {
                current
            }
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ShowApprovedMessage
    ): ReaderState {
        // Any Approved reader state with a matching id can move to displaying. The message comes
        // from the action.
        return if (current is TransactionReaderStates.Approved && current.transaction.id == action.transactionId) {
            DisplayApprovedMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload,
                    message = action.message
            )
        } else {
            current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetApprovedMessageShown
    ): ReaderState {
        var ret = current
        // The ShowingApprovedMessage branch is checked first. Both branches build the same
        // ApprovedMessageShown from the current state.
        if (current is ShowingApprovedMessage && current.transaction.id == action.transactionId) {
            ret = ApprovedMessageShown(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload
            )
        } else if (current is TransactionReaderStates.Approved && current.transaction.id == action.transactionId) {
            ret = ApprovedMessageShown(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload
            )
        }
        return ret
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionRequireSignature
    ): ReaderState {
        // This overload does not check the transaction id. The payload, merchant info and message
        // all come from the action, not from TransactionValidated.
        return when (current) {
            is TransactionValidated -> SignatureCollecting(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    merchantInfo = action.merchantInfo,
                    payload = action.payload,
                    message = action.message
            )
            else -> throwIfConnected(current, action)
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionSignatureCollected
    ): ReaderState {
        // A collected signature always marks the flow as attached to the reader. The signature
        // from the action is stored as signatureURL.
        return if (current is SignatureCollecting && current.transaction.id == action.id) {
            SignatureCollected(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    merchantInfo = current.merchantInfo,
                    payload = current.payload,
                    signatureURL = action.signature,
                    isDetachedFromReader = false
            )
        } else {
            current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionSignatureFailed
    ): ReaderState {
        return when (current) {
            is TransactionSignatureCollectorState -> current.takeIf {
                it.transaction.id == action.id
            }?.let {
                TransactionDeclined(
                        info = it.info,
                        stats = it.stats,
                        configuration = it.configuration,
                        transaction = it.transaction,
                        transactionConfig = it.transactionConfig,
                        reason = action.reason
                )
            } ?: current
            else -> current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetValidationFailed
    ): ReaderState {
        return if (current is TransactionValidating && current.transaction.id == action.id) {
            // Validation that fails after detaching from the reader becomes
            // TransactionFailedDetachedFromReader rather than a decline.
            if (current.isDetachedFromReader) {
                TransactionFailedDetachedFromReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        failureReason = action.reason
                )
            } else {
                TransactionDeclined(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        reason = action.reason
                )
            }
        } else {
            current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.SetTransactionValidated
    ): ReaderState {
        // The detached flag is carried over, so a later failure still knows whether the flow ran
        // detached from the reader.
        return if (current is TransactionValidating && current.transaction.id == action.id) {
            TransactionValidated(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = action.payload,
                    isDetachedFromReader = current.isDetachedFromReader
            )
        } else {
            current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.TransactionValidationRestart
    ): ReaderState {
        // The id is compared against `action.transaction`, and on restart that same transaction
        // replaces the current one.
        return if (current is TransactionValidating && current.transaction.id == action.transaction.id) {
            if (current.isDetachedFromReader) {
                TransactionFailedDetachedFromReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        failureReason = action.failureReason
                )
            } else {
                // A restart while attached goes back to HasFinalAmount and does not keep
                // transactionConfig. A restart while detached from the reader ends in failure
                // instead.
                HasFinalAmount(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = action.transaction
                )
            }
        } else {
            current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ShowPaymentCanceledMessage
    ): ReaderState {
        return if (current is TransactionDeclined && current.transaction.id == action.transactionId) {
            // When showFailureMessage is false, the displaying step is skipped and action.message
            // is not used.
            if (current.showFailureMessage) {
                ShowingPaymentCanceledMessage(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        failureReason = current.reason,
                        message = action.message
                )
            } else {
                PaymentCanceledMessageShown(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        failureReason = current.reason
                )
            }
        } else {
            current
        }
    }

    private fun reduce(
        current: ReaderState,
        action: Action.ShowThankYouMessage
    ): ReaderState {
        // The thank-you message follows only the card being removed for the same transaction.
        return if (current is CardIsRemoved && current.transaction.id == action.transactionId) {
            ShowingThankYouMessage(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    payload = current.payload,
                    message = action.message
            )
        } else {
            current
        }
    }
}
