package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.NoAccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderWithAccessibilitySupport
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater

/**
 * Reducer for the touch reader. Each reduce overload takes the current state and one action and
 * returns the next state, built from the current state's info, stats and configuration. A state
 * the action does not cover is either returned unchanged or passed to throwIfConnected.
 */
class DatecsReaderTouchV1(
    private val accessibilityConfigurator: (AccessibilityModeType) -> List<AccessibilityModeConfig>,
) : DatecsReader, ReaderWithAccessibilitySupport {

    /**
     * Carries both the action and the state in its message, so a rejected transition can be traced
     * from the error alone.
     */
    class UnexpectedActionForState(
        current: ReaderState,
        action: Action,
    ) : AssertionError("Action $action is not supported in state $current")

    private fun reduce(current: ReaderState, transaction: Action.CancelTransaction): ReaderState {
        if (current !is TransactionReaderStates) return current
        /**
         * Branches are tried in order and the first type that matches wins, so a state belonging
         * to more than one listed type takes the earliest branch.
         */
        return when {
            // A cancel for another transaction id is stale and leaves the state as it is.
            current.transaction.id != transaction.transactionId -> current
            // Nothing has been sent to the reader yet, so the transaction is declined at once and
            // marked detached from the reader.
            current is State.TransactionStarted -> State.TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                mastercard = null,
                error = transaction.reason,
                isDetachedFromReader = true,
            )
            // Same state with the cancel reason recorded as its error, so the message shown now
            // finishes before the cancel takes effect.
            current is State.ShowingWaitingForInstallmentMessage -> State.ShowingWaitingForInstallmentMessage(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                options = current.options,
                message = current.message,
                error = transaction.reason,
            )
            // Declined without setting isDetachedFromReader, unlike the other direct declines
            // here.
            current is State.WaitingForInstallment -> State.TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                mastercard = null,
                error = transaction.reason,
            )
            // The gratuity prompt is on the reader and has to be cancelled there first, so the
            // cancel is only requested here.
            current is State.WaitingForGratuity -> State.CancelGratuityRequested(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                requestType = current.requestType,
                maxPercentage = current.maxPercentage,
                allowCents = current.allowCents,
                error = transaction.reason,
            )
            // Keeps the gratuity error and message and adds the cancel reason, so the error screen
            // finishes before the cancel takes effect.
            current is State.ShowingGratuityErrorMessage -> State.ShowingGratuityErrorMessage(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                requestType = current.requestType,
                maxPercentage = current.maxPercentage,
                allowCents = current.allowCents,
                gratuityError = current.error,
                message = current.message,
                error = transaction.reason,
            )
            current is State.GratuityErrorMessageShown -> State.TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                mastercard = null,
                error = transaction.reason,
                isDetachedFromReader = true,
            )
            current is State.SelectingAccessibilityMode -> State.TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                mastercard = null,
                error = transaction.reason,
                isDetachedFromReader = true,
            )
            // A descriptor fetch in flight is marked canceled rather than declined.
            current is State.FetchDescriptorsBatch -> State.FetchDescriptorsCanceled(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                error = transaction.reason,
            )
            current is State.HasDescriptors -> State.TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                mastercard = null,
                error = transaction.reason,
                isDetachedFromReader = true,
            )
            // Same state with the error recorded; the pending command is kept so it can finish
            // first.
            current is State.TransactionFetchingCardState -> State.TransactionFetchingCardState(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                descriptors = current.descriptors,
                context = current.context,
                command = current.command,
                error = transaction.reason,
            )
            current is State.TransactionInitializing -> State.TransactionInitializing(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                descriptors = current.descriptors,
                context = current.context,
                command = current.command,
                error = transaction.reason,
            )
            // The reader is mid-transaction, so the cancel goes through TransactionCanceling with
            // isDetachedFromReader = false; the reader still has to be told.
            current is State.TransactionInitialized -> State.TransactionCanceling(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = transaction.reason,
                isDetachedFromReader = false,
            )
            current is State.TransactionMessageFromReader -> State.TransactionCanceling(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = transaction.reason,
                isDetachedFromReader = false,
            )
            current is State.SelectPaymentApp -> State.TransactionCanceling(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = transaction.reason,
                isDetachedFromReader = false,
            )
            current is State.SelectingPaymentApp -> State.TransactionCanceling(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = transaction.reason,
                isDetachedFromReader = false,
            )
            current is State.PaymentAppSelected -> State.TransactionCanceling(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                reason = transaction.reason,
                isDetachedFromReader = false,
            )
            // The PIN, online PIN and signature cancel states have no error field, so the cancel
            // reason is not carried into them.
            current is State.PinEntrance -> State.PinEntranceCanceledByApp(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = current.digits,
                descriptors = current.descriptors,
                context = current.context,
            )
            current is State.OnlinePinEntrance -> State.OnlinePinEntranceCanceledByApp(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = current.digits,
                transactionConfig = current.transactionConfig,
            )
            current is State.SignatureCollecting -> State.SignatureCanceled(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                merchantInfo = current.merchantInfo,
                payload = current.payload,
            )
            else -> current
        }
    }

    /**
     * Worked numbers: no configs gives NoAccessibilityModeConfig and one config gives that config;
     * either is applied straight away. Two or more give null, and the user has to choose.
     */
    private fun reduce(current: ReaderState, mode: Action.RequestAccessibilityMode): ReaderState {
        if (current !is TransactionReaderStates) return current
        // A request for another transaction id is ignored.
        if (current.transaction.id != mode.transactionId) return current
        val list = accessibilityConfigurator(mode.mode)
        // With more than one config available the user has to pick one, so no config is chosen here
        val config = if (list.size <= 1) list.firstOrNull() ?: NoAccessibilityModeConfig else null
        // Before a reader transaction has begun, selection starts at once. Once the reader is
        // involved, its transaction is first stopped through
        // TransactionStoppingToSelectAccessibilityMode.
        if (config == null) {
            return when {
                current is State.TransactionStarted -> State.SelectingAccessibilityMode(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    mode = mode.mode,
                    configs = list,
                )
                current is State.WaitingForGratuity -> State.SelectingAccessibilityMode(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    mode = mode.mode,
                    configs = list,
                )
                current is State.TransactionInitialized -> State.TransactionStoppingToSelectAccessibilityMode(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    mode = mode.mode,
                    configs = list,
                )
                current is State.TransactionMessageFromReader -> State.TransactionStoppingToSelectAccessibilityMode(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    mode = mode.mode,
                    configs = list,
                )
                current is State.SelectPaymentApp -> State.TransactionStoppingToSelectAccessibilityMode(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    mode = mode.mode,
                    configs = list,
                )
                else -> current
            }
        } else {
            // A single config is applied in place. The state type and its other fields stay as
            // they are; only the transaction is rebuilt with the mode and config.
            return when {
                current is State.TransactionStarted -> State.TransactionStarted(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction.mutate(mode.mode, config),
                )
                current is State.WaitingForGratuity -> State.WaitingForGratuity(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction.mutate(mode.mode, config),
                    requestType = current.requestType,
                    maxPercentage = current.maxPercentage,
                    allowCents = current.allowCents,
                    command = current.command,
                )
                current is State.TransactionInitialized -> State.TransactionInitialized(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction.mutate(mode.mode, config),
                    descriptors = current.descriptors,
                    context = current.context,
                )
                current is State.TransactionMessageFromReader -> State.TransactionMessageFromReader(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction.mutate(mode.mode, config),
                    message = current.message,
                    descriptors = current.descriptors,
                    context = current.context,
                )
                current is State.SelectPaymentApp -> State.SelectPaymentApp(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction.mutate(mode.mode, config),
                    apps = current.apps,
                    descriptors = current.descriptors,
                    context = current.context,
                )
                else -> current
            }
        }
    }

    /**
     * Only valid while selecting a mode. The result is always TransactionStarted, whichever state
     * the selection began from.
     */
    private fun reduce(current: ReaderState, mode: Action.ConfigureAccessibilityMode): ReaderState {
        if (current !is State.SelectingAccessibilityMode) return current
        if (current.transaction.id != mode.transactionId) return current
        return State.TransactionStarted(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction.mutate(mode.mode, mode.modeConfig),
        )
    }

    /**
     * Backing out of selection also returns to TransactionStarted, with the transaction left
     * without the new mode.
     */
    private fun reduce(current: ReaderState, configuration: Action.CancelAccessibilityModeConfiguration): ReaderState {
        if (current !is State.SelectingAccessibilityMode) return current
        if (current.transaction.id != configuration.transactionId) return current
        return State.TransactionStarted(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
        )
    }

    /**
     * Only Configured and WaitingForAmount start a switch to ready. A switch already under way in
     * either direction is kept, so a repeated request does not replace its message.
     */
    private fun reduce(current: ReaderState, ready: Action.SetReady): ReaderState {
        return when {
            current is State.Configured -> State.SwitchingToReady(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                message = ready.message,
            )
            current is State.WaitingForAmount -> State.SwitchingToReady(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                message = ready.message,
            )
            current is State.SwitchingToReady -> current
            current is State.SwitchingToWaitingForAmount -> current
            else -> throwIfConnected(current, ready)
        }
    }

    /**
     * Mirrors SetReady: only Configured and Ready start the switch, and a switch already under way
     * is kept.
     */
    private fun reduce(current: ReaderState, amount: Action.SetWaitingForAmount): ReaderState {
        return when {
            current is State.Configured -> State.SwitchingToWaitingForAmount(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                message = amount.message,
            )
            current is State.Ready -> State.SwitchingToWaitingForAmount(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                message = amount.message,
            )
            current is State.SwitchingToReady -> current
            current is State.SwitchingToWaitingForAmount -> current
            else -> throwIfConnected(current, amount)
        }
    }

    /**
     * Only a completed transaction can be stopped; after that the battery stats are fetched.
     */
    private fun reduce(current: ReaderState, transaction: Action.StopTransaction): ReaderState {
        if (current !is State.TransactionCompleted) return throwIfConnected(current, transaction)
        return State.FetchingBatteryStats(
            info = current.info,
            configuration = current.configuration,
            stats = current.stats,
        )
    }

    /**
     * Completion for another transaction id leaves the state unchanged. While disconnecting or
     * disconnected, completion is ignored.
     */
    private fun reduce(current: ReaderState, transaction: Action.CompleteTransaction): ReaderState {
        return when {
            current is State.ThankYouMessageShown -> if (current.transaction.id == transaction.transactionId) {
                State.TransactionCompleted(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                )
            } else {
                current
            }
            current is State.PaymentCanceledMessageShown -> if (current.transaction.id == transaction.transactionId) {
                State.TransactionCompleted(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                )
            } else {
                current
            }
            current is State.TransactionApproved -> {
                // An id mismatch is checked before the detached flag, so a stale completion never
                // reaches the throw below.
                if (current.transaction.id != transaction.transactionId) {
                    current
                } else if (current.isDetachedFromReader) {
                    State.TransactionCompletedDetachedFromReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        payload = current.payload,
                    )
                } else {
                    // Thrown directly rather than through throwIfConnected, so an approved
                    // transaction still attached to the reader always rejects completion.
                    throw UnexpectedActionForState(current, transaction)
                }
            }
            current is State.Disconnecting -> current
            current is State.Disconnected -> current
            else -> throwIfConnected(current, transaction)
        }
    }

    /**
     * An update can only begin from Configured.
     */
    private fun reduce(current: ReaderState, updating: Action.SetUpdating): ReaderState {
        return when {
            current is State.Configured -> State.SwitchingToUpdating(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                message = updating.message,
            )
            else -> throwIfConnected(current, updating)
        }
    }
    /**
     * Ignored outside ReaderState.Updating; any other updating state besides UpdateStarted goes to
     * throwIfConnected.
     */
    private fun reduce(current: ReaderState, progress: Action.UpdateSetInProgress): ReaderState {
        return when {
            current is ReaderState.Updating -> when {
                current is State.UpdateStarted -> when {
                    // Only the Preparing status moves to InProgress, starting with no batches and
                    // the action's commands and context. A status already past Preparing is kept,
                    // so a repeated action does not reset progress.
                    current.stats.updateStatus is DatecsSoftwareUpdater.Status.Preparing -> State.UpdateStarted(
                        info = current.info,
                        stats = current.stats.copy(
                            updateStatus = DatecsSoftwareUpdater.Status.InProgress(
                                batches = emptyList(),
                                commands = progress.commands,
                                context = progress.context,
                            ),
                        ),
                        configuration = current.configuration,
                    )
                    else -> current
                }
                else -> throwIfConnected(current, progress)
            }
            else -> current
        }
    }

    private fun reduce(current: ReaderState, failed: Action.UpdateSetFailed): ReaderState {
        return when {
            current is ReaderState.Updating -> when {
                // Checked before UpdateReaderStates, so a failure while the update is starting is
                // recorded. Other update states ignore it.
                current is State.UpdateStarted -> State.UpdateFailed(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    error = failed.error,
                )

                current is UpdateReaderStates -> current
                else -> throwIfConnected(current, failed)
            }
            else -> current
        }
    }

    /**
     * From UpdateStarted in Preparing, a new UpdateStarted is built with the same fields; any
     * other status is kept. From UpdateFailed the error is dropped and the stats, including
     * updateStatus, are carried over unchanged.
     */
    private fun reduce(current: ReaderState, restart: Action.UpdateRestart): ReaderState {
        return when {
            current is State.UpdateStarted -> when (current.stats.updateStatus) {
                is DatecsSoftwareUpdater.Status.Preparing -> State.UpdateStarted(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                )

                else -> current
            }
            current is State.UpdateFailed -> State.UpdateStarted(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
            )
            else -> current
        }
    }

    /**
     * Leaves UpdateStarted for UpdateBatch without touching stats.updateStatus. Other updating
     * states go to throwIfConnected.
     */
    private fun reduce(current: ReaderState, batch: Action.UpdateSetBatch): ReaderState {
        return when {
            current is ReaderState.Updating -> when {
                current is State.UpdateStarted -> State.UpdateBatch(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                )
                else -> throwIfConnected(current, batch)
            }
            else -> current
        }
    }

    /**
     * A command can only run from UpdateBatch, which holds no command until this action supplies
     * one.
     */
    private fun reduce(current: ReaderState, command: Action.UpdateRunCommand): ReaderState {
        return when {
            current is ReaderState.Updating -> when {
                current is State.UpdateBatch -> State.UpdateBatching(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    command = command.command,
                )
                else -> throwIfConnected(current, command)
            }
            else -> current
        }
    }
}
