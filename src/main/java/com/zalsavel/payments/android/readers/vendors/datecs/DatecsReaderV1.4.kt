package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater

class DatecsReaderV1(
    private val loop: EventsLoop,
    private val logger: Log,
) : DatecsReader {
    
    /**
     * Both exceptions extend AssertionError, which is an Error, not an Exception, so a catch (e:
     * Exception) does not stop them.
     */
    class UnexpectedActionForState(current: ReaderState, action: Action) : AssertionError("Action $action is not supported in state $current")
    class UnexpectedResponseForState(current: ReaderState, response: CroneCommand) : AssertionError("Command $response is not expected in state $current")    

    private fun onTransactionCompleted(current: ReaderState, response: CroneCommand): ReaderState {
        return when (current) {
            is DatecsReader.State.TransactionInitialized -> {
                // A completion arriving before PIN entry falls back to Chip as the payment method.
                // The PIN branches below call toPaymentMethod() without a fallback.
                DatecsReader.State.TransactionCanceledByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.markCanceled(),
                    current.descriptors,
                    response.toPaymentMethod(PaymentMethod.Chip),
                    listOf(response.rawData()),
                    current.context
                )
            }
            is DatecsReader.State.TransactionMessageFromReader -> {
                DatecsReader.State.TransactionCanceledByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.markCanceled(),
                    current.descriptors,
                    response.toPaymentMethod(PaymentMethod.Chip),
                    listOf(response.rawData()),
                    current.context
                )
            }
            is DatecsReader.State.PinEntrance -> {
                DatecsReader.State.TransactionCanceledByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.markCanceled(),
                    current.descriptors,
                    response.toPaymentMethod(),
                    listOf(response.rawData()),
                    current.context
                )
            }
            is DatecsReader.State.PinEntranceCanceledByReader -> {
                DatecsReader.State.TransactionCanceledByReader(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.markCanceled(),
                    current.descriptors,
                    response.toPaymentMethod(),
                    listOf(response.rawData()),
                    current.context
                )
            }
            is DatecsReader.State.OnlinePinEntrance -> {
                // Completion after online PIN moves on to validation with the transaction still
                // active. The canceled-by-reader variant below marks it canceled but still
                // validates.
                DatecsReader.State.TransactionValidating(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    listOf(response.rawData()),
                    false
                )
            }
            is DatecsReader.State.OnlinePinEntranceCanceledByReader -> {
                DatecsReader.State.TransactionValidating(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.markCanceled(),
                    current.transactionConfig,
                    listOf(response.rawData()),
                    false
                )
            }
            is DatecsReader.State.TransactionAuthBatchDone -> {
                DatecsReader.State.TransactionValidating(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.transactionConfig,
                    listOf(response.rawData()),
                    false
                )
            }
            is DatecsReader.State.TransactionCanceling -> {
                // While a cancel is pending, the completion is only stored in the state. The next
                // step uses it when the cancel finishes.
                DatecsReader.State.TransactionCanceling(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    current.reason,
                    current.showFailureMessage,
                    response
                )
            }
            is DatecsReader.State.TransactionCanceled -> {
                // A completion after the cancel finished turns the outcome into a decline, passing
                // null and keeping the original reason.
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.reason,
                    current.showFailureMessage
                )
            }
            is DatecsReader.State.TransactionValidating, is DatecsReader.State.TransactionValidated -> {
                // A repeated completion during or after validation is ignored rather than treated
                // as an error.
                current
            }
            is DatecsReader.State.TransactionAuthRequired -> {
                // A successful completion is not expected while online authorization is pending
                if (response.status == 0) {
                    throw UnexpectedResponseForState(current, response)
                }
                // A non-zero status here means the reader gave up during online authorization. The
                // transaction is marked canceled and the response is kept.
                DatecsReader.State.TransactionAuthCanceled(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction.markCanceled(),
                    current.transactionConfig,
                    response
                )
            }
            else -> {
                throw UnexpectedResponseForState(current, response)
            }
        }
    }

    private fun onTryOtherCard(current: ReaderState, command: CroneCommand): ReaderState {
        // A non-zero status is treated as not a request to switch cards, so the state stays as it
        // is.
        if (command.status != 0) {
            return current
        }

        // Only a freshly initialized transaction switches to the use-another-card message. If a
        // reader message is already showing, it stays.
        val next = when (current) {
            is DatecsReader.State.TransactionInitialized -> {
                DatecsReader.State.TransactionMessageFromReader(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    messageType = TransactionPaymentMessagesManager.MessageType.UseAnotherCard,
                    descriptors = current.descriptors,
                    context = current.context
                )
            }
            else -> {
                current
            }
        }        

        return next
    }

    private fun onTryOtherInterface(current: ReaderState, command: CroneCommand): ReaderState {
        if (command.status != 0) {
            return current
        }

        // Unlike onTryOtherCard, an existing reader message is also replaced, so insert-card
        // overrides whatever message was shown.
        val next = when (current) {
            is DatecsReader.State.TransactionInitialized -> {
                DatecsReader.State.TransactionMessageFromReader(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    messageType = TransactionPaymentMessagesManager.MessageType.InsertCard,
                    descriptors = current.descriptors,
                    context = current.context
                )
            }
            is DatecsReader.State.TransactionMessageFromReader -> {
                DatecsReader.State.TransactionMessageFromReader(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    messageType = TransactionPaymentMessagesManager.MessageType.InsertCard,
                    descriptors = current.descriptors,
                    context = current.context
                )
            }
            else -> {
                current
            }
        }        

        return next
    }

    private fun onUpdateBatchResponse(current: DatecsReader.State.UpdateBatching, command: CroneCommand?, response: CroneCommand): ReaderState {
        // Only the response whose sequence matches the outstanding request advances the update.
        // Unmatched responses, or any response when no request is recorded, leave the batch
        // waiting.
        if (command != null && command.sequence == response.sequence) {
            val updateStatus = current.stats.updateStatus

            // Update batching requires the stats to hold an InProgress update. Any other status is
            // an inconsistent state and fails hard.
            if (updateStatus !is DatecsSoftwareUpdater.Status.InProgress) {
                throw AssertionError("Not expected update state [$updateStatus] for current state [$current]")
            }

            // Results grow by one raw response per matched reply. The command list and context are
            // carried over unchanged.
            val newProgress = DatecsSoftwareUpdater.Status.InProgress(
                results = updateStatus.results + response.rawData(), 
                commands = updateStatus.commands, 
                context = updateStatus.context)

            val newStats = current.stats.copy(updateStatus = newProgress)

            // After each reply the reader returns to UpdateBatch, or to TransactionStarted if the
            // update interrupted a transaction, so the next command can be sent.
            return when (val currentTransaction = current.transaction) {
                null -> DatecsReader.State.UpdateBatch(current.info, newStats, current.configuration)
                else -> DatecsReader.State.TransactionStarted(current.info, newStats, current.configuration, currentTransaction)
            }
        }

        return current
    }

    private fun post(action: Action) {
        // Actions are queued on the event loop rather than run inline, so state changes happen one
        // at a time on the loop's thread.
        loop.post { this.action(action) }
    }

    // Batch states consume every response; otherwise the response is dispatched by its command code
    private fun reduce(current: ReaderState, response: Action.Response): ReaderState {
        // Batch states are checked before the validity check below, so they receive every
        // response, even one that fails isValid(), and their handlers decide what to do with it.
        if (current is DatecsReader.State.ConfigurationBatch) {
            return this.onConfigurationResponse(current, response.request, response.response)
        }

        if (current is DatecsReader.State.FetchUpdateDescriptorsBatch) {
            return this.onFetchUpdateDescriptorsResponse(current, response.request, response.response)
        }

        if (current is DatecsDescriptorsFetcherStates) {
            return this.onFetchDescriptorsResponse(current, response.request, response.response)
        }

        if (current is DatecsReader.State.TransactionAuthBatch) {
            return this.onOnlineAuthResponse(current, response.request, response.response)
        }

        if (current is DatecsReader.State.TransactionAuthBatchStandby) {
            return this.onOnlineAuthResponse(current, response.request, response.response)
        }

        if (current is DatecsReader.State.TransactionAuthBatchWaiting) {
            return this.onOnlineAuthResponse(current, response.request, response.response)
        }

        if (current is DatecsReader.State.UpdateBatching) {
            return this.onUpdateBatchResponse(current, response.request, response.response)
        }

        // Outside a batch, one malformed response is enough to start disconnecting, whatever state
        // the reader was in.
        if (!response.response.isValid()) {
            this.logger.d("Not valid command received: ${response.response}")
            return DatecsReader.State.Disconnecting
        }

        return when (response.response.command) {
            257 -> onDeviceInfo(current, response.response)
            258 -> onCardStatus(current, response.response)
            1025 -> onInitTransaction(current, response.response)
            1027 -> onTransactionCanceled(current, response.response)
            1029 -> onCaptureGratuity(current, response.response)
            1153 -> onOnlineAuthRequired(current, response.response)
            1154 -> onTransactionCompleted(current, response.response)
            1155 -> onOnlinePinCompleted(current, response.response)
            1178 -> onPinEntranceStarted(current, response.response)
            1180 -> onPinEntranceCanceled(current, response.response)
            1183 -> onPinDigitEntered(current, response.response)
            1281 -> onDisplayText(current, response.response)
            33171 -> onCardPresented(current, CardPresenceState.CardInserted)
            33172 -> onCardRemoved(current, response.response)
            33173 -> onCardPresented(current, CardPresenceState.CardSwiped)
            33174 -> onCardPresented(current, CardPresenceState.CtlsCardRead)
            33182 -> onDeviceCvmRequired(current, response.response)
            33185 -> onTryOtherCard(current, response.response)
            33186 -> onTryOtherInterface(current, response.response)
            33431 -> onChargeStateChanged(current, true)
            33432 -> onChargeStateChanged(current, false)
            else -> {
                this.logger.d("Unknown command: ${response.response}")
                current
            }
        }
    }

    /**
     * A connected reader rejects the action by throwing. Otherwise the state is returned
     * unchanged.
     */
    private fun throwIfConnected(current: ReaderState, action: Action): ReaderState {
        if (isConnected(current)) {
            throw UnexpectedActionForState(current, action)
        } else {
            return current
        }
    }
}
