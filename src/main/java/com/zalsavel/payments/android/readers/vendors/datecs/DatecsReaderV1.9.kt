package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.RemoveCardState
import com.zalsavel.payments.android.payment.TransactionAuthorizerState
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.*

class DatecsReaderV1 : DatecsReader {

    private val state: com.zalsavel.android.commons.state.State<ReaderState>

    // Like every reduce overload here, this returns the current state object unchanged when the
    // state type or the transaction id does not match, so late actions from an earlier transaction
    // are dropped.
    private fun reduce(current: ReaderState, failed: Action.TransactionAuthorizerFailed): ReaderState {
        var newState = current

        if (current is TransactionAuthorizerState) {

            if (current.transaction.id == failed.id) {
                newState = when {
                    // a stopped auth request or a canceled auth ends in a decline
                    current is TransactionAuthRequired && current.isTxStopped,
                    current is TransactionAuthCanceled -> {
                        TransactionDeclined(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.transactionConfig,
                                failed.reason
                        )
                    }
                    else -> {
                        // Every other authorizer state ends up canceling, with the failure reason
                        // from the action. transactionConfig is not carried into
                        // TransactionCanceling.
                        TransactionCanceling(current.info, current.stats, current.configuration, current.transaction, failed.reason, true, null)
                    }
                }
            }
        }

        return newState
    }

    // Batch completion is taken only from TransactionAuthBatch or TransactionAuthBatchStandby. A
    // repeated done event leaves TransactionAuthBatchDone as it is.
    private fun reduce(current: ReaderState, done: Action.TransactionAuthorizerBatchDone): ReaderState {
        var newState = current

        when (current) {
            is TransactionAuthBatch -> {
                newState = TransactionAuthBatchDone(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig)
            }
            is TransactionAuthBatchStandby -> {
                newState = TransactionAuthBatchDone(current.info, current.stats, current.configuration, current.transaction, current.transactionConfig)
            }
            is OnlinePinEntrance, is TransactionAuthBatchDone -> {
                // the done event is ignored in these states
            }
            else -> {
                // Unexpected states are handed to throwIfConnected. No transaction id is checked
                // in this reducer.
                newState = throwIfConnected(current, done)
            }
        }

        return newState
    }

    // A card status request is taken only once the approved message has been shown.
    private fun reduce(current: ReaderState, status: Action.GetCardStatus): ReaderState {
        var newState = current

        if (current is ApprovedMessageShown) {
            if (current.transaction.id == status.transactionId) {
                newState = WaitingCardStatus(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            }
        }

        return newState
    }

    private fun reduce(current: ReaderState, message: Action.ShowRemoveCardMessage): ReaderState {
        var newState = current

        // The transaction id to match sits inside message.command, and the whole command is stored
        // in the new state.
        if (current is RemoveCardState.CardStatus) {
            if (current.transaction.id == message.command.transactionId) {
                newState = ShowingRemoveCardMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload,
                        message.command
                )
            }
        }

        return newState
    }

    // The card can be removed after the approved message, while its presence is being reported, or
    // after the remove-card message. Any of the three leads to CardIsRemoved with the same fields.
    private fun reduce(current: ReaderState, card: Action.RemoveCard): ReaderState {
        var newState = current

        if (current is CardPresentStatus) {
            if (current.transaction.id == card.transactionId) {
                newState = CardIsRemoved(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            }
        } else if (current is ApprovedMessageShown) {
            if (current.transaction.id == card.transactionId) {
                newState = CardIsRemoved(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            }
        } else if (current is RemoveCardMessageShown) {
            if (current.transaction.id == card.transactionId) {
                newState = CardIsRemoved(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            }
        }

        return newState
    }

    // The approved message can be displayed from any Approved state of the same transaction.
    private fun reduce(current: ReaderState, message: Action.ShowApprovedMessage): ReaderState {
        var newState = current

        if (current is TransactionReaderStates.Approved) {
            if (current.transaction.id == message.transactionId) {
                newState = DisplayApprovedMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload,
                        message.message
                )
            }
        }

        return newState
    }

    // ShowingApprovedMessage is checked first and returns early. Both paths build the same
    // ApprovedMessageShown from the current fields, so the order does not change the result. A
    // plain Approved state can also jump straight to ApprovedMessageShown without the display
    // step.
    private fun reduce(current: ReaderState, shown: Action.SetApprovedMessageShown): ReaderState {
        var newState = current

        if (current is ShowingApprovedMessage) {
            if (current.transaction.id == shown.transactionId) {
                newState = ApprovedMessageShown(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
                return newState
            }
        }

        if (current is TransactionReaderStates.Approved) {
            if (current.transaction.id == shown.transactionId) {
                newState = ApprovedMessageShown(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload
                )
            }
        }

        return newState
    }

    // Unlike the other reducers, this one does not compare transaction ids. Any
    // TransactionValidated moves to SignatureCollecting, taking merchantInfo, payload and message
    // from the action.
    private fun reduce(current: ReaderState, signature: Action.TransactionRequireSignature): ReaderState {
        var newState = current
        newState = if (current is TransactionValidated) {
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
            // Every state other than TransactionValidated is handed to throwIfConnected.
            throwIfConnected(current, signature)
        }

        return newState
    }

    private fun reduce(current: ReaderState, collected: Action.TransactionSignatureCollected): ReaderState {
        var newState = current

        if (current is SignatureCollecting) {
            if (current.transaction.id == collected.id) {
                // The stored signature comes from the action. merchantInfo and payload are kept
                // from SignatureCollecting.
                newState = SignatureCollected(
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
            }
        }

        return newState
    }

    // Any state of the signature collector whose id matches is declined with the action's reason,
    // whichever signature step it was in.
    private fun reduce(current: ReaderState, failed: Action.TransactionSignatureFailed): ReaderState {
        var newState = current

        when (current) {
            is TransactionSignatureCollectorState -> {
                if (current.transaction.id == failed.id) {
                    newState = TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            failed.reason
                    )
                }
            }
        }

        return newState
    }

    // A validation failure splits on isDetachedFromReader. A detached transaction fails without a
    // decline, and an attached one is declined with the action's reason.
    private fun reduce(current: ReaderState, failed: Action.SetValidationFailed): ReaderState {
        var newState = current

        if (current is TransactionValidating) {
            if (current.transaction.id == failed.id) {
                newState =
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
            }
        }

        return newState
    }

    private fun reduce(current: ReaderState, validated: Action.SetTransactionValidated): ReaderState {
        var newState = current

        if (current is TransactionValidating) {
            if (current.transaction.id == validated.id) {
                // The payload comes from the action. isDetachedFromReader is kept so that later
                // approval or failure can branch on it.
                newState = TransactionValidated(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        validated.payload,
                        current.isDetachedFromReader
                )
            }
        }

        return newState
    }

    // A restart is matched on restart.transaction.id, not on a separate id. When attached to the
    // reader, the flow goes back to HasFinalAmount with the transaction object from the action.
    // The current transactionConfig is dropped there.
    private fun reduce(current: ReaderState, restart: Action.TransactionValidationRestart): ReaderState {
        var newState = current

        if (current is TransactionValidating) {
            if (current.transaction.id == restart.transaction.id) {
                newState =
                        if (current.isDetachedFromReader) {
                            // When detached from the reader, no restart is possible. The restart's
                            // failureReason becomes the failure reason.
                            TransactionFailedDetachedFromReader(
                                    current.info,
                                    current.stats,
                                    current.configuration,
                                    current.transaction,
                                    current.transactionConfig,
                                    restart.failureReason
                            )
                        } else {
                            HasFinalAmount(
                                    current.info,
                                    current.stats,
                                    current.configuration,
                                    restart.transaction
                            )
                        }
            }
        }

        return newState
    }

    // showFailureMessage decides whether the message is displayed. When it is false, the flow goes
    // straight to PaymentCanceledMessageShown and message.message is not used.
    private fun reduce(current: ReaderState, message: Action.ShowPaymentCanceledMessage): ReaderState {
        var newState = current

        if (current is TransactionDeclined) {
            if (current.transaction.id == message.transactionId) {
                newState = if (current.showFailureMessage) {
                    ShowingPaymentCanceledMessage(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.reason,
                            message.message
                    )
                } else {
                    PaymentCanceledMessageShown(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.reason
                    )
                }
            }
        }

        return newState
    }

    // The thank-you message follows only a removed card of the same transaction.
    private fun reduce(current: ReaderState, message: Action.ShowThankYouMessage): ReaderState {
        var newState = current

        if (current is CardIsRemoved) {
            if (current.transaction.id == message.transactionId) {
                newState = ShowingThankYouMessage(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction,
                        current.transactionConfig,
                        current.payload,
                        message.message
                )
            }
        }

        return newState
    }

    // Approval is accepted only after validation or after a collected signature. The payload from
    // the action replaces the one held by the current state. isDetachedFromReader is carried over
    // unchanged.
    private fun reduce(current: ReaderState, approved: Action.TransactionApproved): ReaderState {
        var newState = current

        when (current) {
            is TransactionValidated -> {
                if (current.transaction.id == approved.id) {
                    newState = TransactionApproved(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            approved.payload,
                            current.isDetachedFromReader
                    )
                }
            }
            is SignatureCollected -> {
                if (current.transaction.id == approved.id) {
                    newState = TransactionApproved(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            current.transactionConfig,
                            approved.payload,
                            current.isDetachedFromReader
                    )
                }
            }
            else -> {
                // Any other state goes to throwIfConnected, even before the transaction id is
                // looked at. A matching state with a different id keeps the current state.
                newState = throwIfConnected(current, approved)
            }
        }

        return newState
    }

    // Each branch is chosen by the concrete state. Kotlin's `when` takes the first matching `is`
    // branch, so a subtype listed below its supertype would never be reached. States not listed,
    // and any id mismatch, keep the current state.
    private fun reduce(current: ReaderState, transaction: Action.CancelTransaction): ReaderState {
        var newState = current

        if (current is TransactionReaderStates) {

            if (current.transaction.id == transaction.transactionId) {
                newState = when (current) {
                    is TransactionStarted -> {
                        // Cancel before the reader is engaged declines at once. transactionConfig
                        // is null because none exists at this point. HasDescriptors and
                        // GratuityErrorMessageShown do the same.
                        TransactionDeclined(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                null,
                                transaction.reason,
                                true
                        )
                    }
                    is ShowingWaitingForInstallmentMessage -> {
                        ShowingWaitingForInstallmentMessage(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.options,
                                current.message,
                                transaction.reason
                        )
                    }
                    is WaitingForInstallment -> {
                        TransactionDeclined(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                null,
                                transaction.reason
                        )
                    }
                    is WaitingForGratuity -> {
                        CancelGratuityRequested(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.requestType,
                                current.maxPercentage,
                                current.allowCents,
                                transaction.reason
                        )
                    }
                    is ShowingGratuityErrorMessage -> {
                        ShowingGratuityErrorMessage(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.requestType,
                                current.maxPercentage,
                                current.allowCents,
                                current.error,
                                current.message,
                                transaction.reason
                        )
                    }
                    is GratuityErrorMessageShown -> {
                        TransactionDeclined(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                null,
                                transaction.reason,
                                true
                        )
                    }
                    is FetchDescriptorsBatch -> {
                        FetchDescriptorsCanceled(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                transaction.reason
                        )
                    }
                    is HasDescriptors -> {
                        TransactionDeclined(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                null,
                                transaction.reason,
                                true
                        )
                    }
                    is TransactionFetchingCardState -> {
                        // The state type stays the same and only gains the cancel reason. The
                        // fetch is not interrupted here. ShowingWaitingForInstallmentMessage,
                        // ShowingGratuityErrorMessage and TransactionInitializing follow the same
                        // pattern.
                        TransactionFetchingCardState(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.descriptors,
                                current.context,
                                current.command,
                                transaction.reason
                        )
                    }
                    is TransactionInitializing -> {
                        TransactionInitializing(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.descriptors,
                                current.context,
                                current.command,
                                transaction.reason
                        )
                    }
                    is TransactionInitialized -> {
                        // Once initialized, or while the reader is sending messages, the cancel
                        // goes through TransactionCanceling with the app's reason instead of
                        // declining directly.
                        TransactionCanceling(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                transaction.reason,
                                false
                        )
                    }
                    is TransactionMessageFromReader -> {
                        TransactionCanceling(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                transaction.reason,
                                false
                        )
                    }
                    is PinEntrance -> {
                        // The PIN cancel states carry digits and context but not
                        // transaction.reason, so the app's reason is not kept past this step.
                        PinEntranceCanceledByApp(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.digits,
                                current.descriptors,
                                current.context
                        )
                    }
                    is OnlinePinEntrance -> {
                        OnlinePinEntranceCanceledByApp(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.digits,
                                current.transactionConfig
                        )
                    }
                    is SignatureCollecting -> {
                        // Canceling signature collection keeps merchantInfo and payload, but not
                        // the cancel reason.
                        SignatureCanceled(
                                current.info,
                                current.stats,
                                current.configuration,
                                current.transaction,
                                current.transactionConfig,
                                current.merchantInfo,
                                current.payload
                        )
                    }
                    else -> current
                }
            }
        }

        return newState
    }

    // SetReady is taken from Configured or WaitingForAmount, and the action's message is passed
    // on. A repeat while already switching leaves the state as it is. Any other state goes to
    // throwIfConnected.
    private fun reduce(current: ReaderState, ready: Action.SetReady): ReaderState {
        var newState = current

        when (current) {
            is Configured -> {
                newState = SwitchingToReady(
                        current.info,
                        current.stats,
                        current.configuration,
                        ready.message
                )
            }
            is WaitingForAmount -> {
                newState =
                        SwitchingToReady(
                                current.info,
                                current.stats,
                                current.configuration,
                                ready.message
                        )
            }
            is SwitchingToReady,
            is SwitchingToWaitingForAmount -> {
                // already switching, the state is kept
            }
            else -> {
                newState = throwIfConnected(current, ready)
            }
        }

        return newState
    }


}
