package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater

class DatecsReaderV2(
    private val loop: EventsLoop,
) : DatecsReader {

    override val sequence = SequenceNumberImpl()

    /**
     * Raised when a reducer receives an action its current state cannot handle.
     */
    class UnexpectedActionForState(current: ReaderState, action: Action) : AssertionError(
        "Action $action is not supported in state $current"
    )

    /**
     * Raised when a reader response arrives in a state that does not expect it.
     */
    class UnexpectedResponseForState(current: ReaderState, response: CroneCommand) : AssertionError(
        "Command $response is not expected in state $current"
    )

    /**
     * Maps the reader's response to a PIN-entry start onto the next state. A response in an
     * unrelated state throws.
     */
    private fun onPinEntranceStarted(current: ReaderState, command: CroneCommand): ReaderState {
        // Any non-zero status drops the connection, whatever the current state. On success the
        // digit count restarts at 0, and an authorized batch moves to online PIN entry.
        if (command.status != 0) {
            return DatecsReader.State.Disconnecting
        }
        return when (current) {
            is DatecsReader.State.TransactionInitialized -> DatecsReader.State.PinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                0,
                current.descriptors,
                current.context
            )

            is DatecsReader.State.TransactionMessageFromReader -> DatecsReader.State.PinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                0,
                current.descriptors,
                current.context
            )

            is DatecsReader.State.TransactionAuthBatchDone -> DatecsReader.State.OnlinePinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                0,
                current.transactionConfig
            )

            is DatecsReader.State.PinEntrance -> DatecsReader.State.PinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                0,
                current.descriptors,
                current.context
            )

            else -> throw UnexpectedResponseForState(current, command)
        }
    }

    /**
     * Pairing responses outside Unauthorized and VerifyKey leave the state unchanged.
     */
    private fun onStartPairing(current: ReaderState, command: CroneCommand) = when (current) {
        is DatecsReader.State.Unauthorized -> when (command.status) {
            0 -> {
                // Byte 1 holds the token length, the token itself starts at byte 2
                val size = command.get(1).toInt()
                val token = ByteArray(size)
                // The token length comes from byte 1 and the token is copied from byte 2 onward.
                // For example, bytes [k, 3, a, b, c, d] give token [a, b, c], and byte 0 (k) goes
                // into PairingStarted. If fewer than size bytes follow, the rest of token stays
                // zero.
                command.asSequence().drop(2).take(size).forEachIndexed { index, byte -> token[index] = byte }
                DatecsReader.State.PairingStarted(command.get(0), token)
            }

            else -> DatecsReader.State.PairingFailed
        }

        is DatecsReader.State.VerifyKey -> when (command.status) {
            // In VerifyKey, status 0 means the key was accepted. Unknown forces the state to be
            // rediscovered.
            0 -> DatecsReader.State.Unknown
            else -> DatecsReader.State.InvalidKey
        }

        else -> current
    }

    /**
     * The status is not checked here. A cancel acknowledgement resumes PIN entry with the digits
     * already entered, or finalizes a pending cancel.
     */
    private fun onTransactionCanceled(current: ReaderState, command: CroneCommand) = when (current) {
        is DatecsReader.State.PinEntranceCanceledByApp -> DatecsReader.State.PinEntrance(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.digits,
            current.descriptors,
            current.context
        )

        is DatecsReader.State.OnlinePinEntranceCanceledByApp -> DatecsReader.State.OnlinePinEntrance(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.digits,
            current.transactionConfig
        )

        is DatecsReader.State.TransactionCanceling -> DatecsReader.State.TransactionCanceled(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.reason,
            current.showFailureMessage
        )

        else -> throw UnexpectedResponseForState(current, command)
    }

    /**
     * A completion before PIN entry cancels the transaction and falls back to Chip as the payment
     * method. Once PIN entry has started, the method comes only from the response.
     */
    private fun onTransactionCompleted(current: ReaderState, response: CroneCommand) = when (current) {
        is DatecsReader.State.TransactionInitialized -> DatecsReader.State.TransactionCanceledByReader(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction.markCanceled(),
            descriptors = current.descriptors,
            paymentMethod = response.toPaymentMethod(PaymentMethod.Chip),
            data = listOf(response.rawData()),
            context = current.context
        )

        is DatecsReader.State.TransactionMessageFromReader -> DatecsReader.State.TransactionCanceledByReader(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction.markCanceled(),
            descriptors = current.descriptors,
            paymentMethod = response.toPaymentMethod(PaymentMethod.Chip),
            data = listOf(response.rawData()),
            context = current.context
        )

        is DatecsReader.State.PinEntrance -> DatecsReader.State.TransactionCanceledByReader(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction.markCanceled(),
            descriptors = current.descriptors,
            paymentMethod = response.toPaymentMethod(),
            data = listOf(response.rawData()),
            context = current.context
        )

        is DatecsReader.State.PinEntranceCanceledByReader -> DatecsReader.State.TransactionCanceledByReader(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction.markCanceled(),
            descriptors = current.descriptors,
            paymentMethod = response.toPaymentMethod(),
            data = listOf(response.rawData()),
            context = current.context
        )

        is DatecsReader.State.OnlinePinEntrance -> DatecsReader.State.TransactionValidating(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            validated = listOf(response.rawData()),
            canceled = false
        )

        is DatecsReader.State.OnlinePinEntranceCanceledByReader -> DatecsReader.State.TransactionValidating(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction.markCanceled(),
            transactionConfig = current.transactionConfig,
            validated = listOf(response.rawData()),
            canceled = false
        )

        is DatecsReader.State.TransactionAuthBatchDone -> DatecsReader.State.TransactionValidating(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            validated = listOf(response.rawData()),
            canceled = false
        )

        is DatecsReader.State.TransactionCanceling -> DatecsReader.State.TransactionCanceling(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            reason = current.reason,
            showFailureMessage = current.showFailureMessage,
            responses = response
        )

        is DatecsReader.State.TransactionCanceled -> {
            // The reader completing after a cancel was acknowledged ends as a decline with no
            // payment.
            DatecsReader.State.TransactionDeclined(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                payment = null,
                reason = current.reason,
                showFailureMessage = current.showFailureMessage,
            )
        }

        is DatecsReader.State.TransactionValidating -> current
        is DatecsReader.State.TransactionValidated -> current

        is DatecsReader.State.TransactionAuthRequired -> when (response.status) {
            // In TransactionAuthRequired only a failing status is accepted, and it cancels
            // authorization. A status of 0 here is a protocol violation.
            0 -> throw UnexpectedResponseForState(current, response)
            else -> DatecsReader.State.TransactionAuthCanceled(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction.markCanceled(),
                transactionConfig = current.transactionConfig,
                responses = response
            )
        }

        else -> throw UnexpectedResponseForState(current, response)
    }

    /**
     * Only a successful response during TransactionInitialized shows the use-another-card message.
     * Every other combination is ignored.
     */
    private fun onTryOtherCard(current: ReaderState, command: CroneCommand) = when (command.status) {
        0 -> when (current) {
            is DatecsReader.State.TransactionInitialized -> DatecsReader.State.TransactionMessageFromReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                messageType = TransactionPaymentMessagesManager.MessageType.UseAnotherCard,
                descriptors = current.descriptors,
                context = current.context
            )

            else -> current
        }

        else -> current
    }

    private fun onTryOtherInterface(current: ReaderState, command: CroneCommand) = when (command.status) {
        // Unlike onTryOtherCard, this also rewrites a message already shown by the reader,
        // replacing it with InsertCard.
        0 -> when (current) {
            is DatecsReader.State.TransactionInitialized -> DatecsReader.State.TransactionMessageFromReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                messageType = TransactionPaymentMessagesManager.MessageType.InsertCard,
                descriptors = current.descriptors,
                context = current.context
            )

            is DatecsReader.State.TransactionMessageFromReader -> DatecsReader.State.TransactionMessageFromReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                messageType = TransactionPaymentMessagesManager.MessageType.InsertCard,
                descriptors = current.descriptors,
                context = current.context
            )

            else -> current
        }

        else -> current
    }

    private fun onUpdateBatchResponse(current: DatecsReader.State.UpdateBatching, command: CroneCommand?, response: CroneCommand): ReaderState = when {
        // A response only counts for the pending batch command when the sequence numbers match.
        // With no pending command, or a mismatched one, the state is left unchanged.
        command == null || command.sequence != response.sequence -> current
        else -> {
            val update = current.stats.updateStatus

            // UpdateBatching is only valid while an update is in progress, so any other status is
            // treated as a broken invariant.
            if (update !is DatecsSoftwareUpdater.Status.InProgress) {
                throw AssertionError("Not expected update status [$update] for current state [$current]")
            }

            // Collect the response of the batch command into the running update results
            val status = DatecsSoftwareUpdater.Status.InProgress(update.results + response.rawData(), update.commands, update.context)
            val stats = current.stats.copy(updateStatus = status)

            when {
                // A batch sent during a transaction hands control back to TransactionStarted.
                // Otherwise the updater continues with the next batch.
                current.transaction != null -> DatecsReader.State.TransactionStarted(current.info, stats, current.configuration, current.transaction)
                else -> DatecsReader.State.UpdateBatch(current.info, stats, current.configuration)
            }
        }

    }

    /**
     * The action is queued on loop instead of running inside the caller.
     */
    private fun post(action: Action) = loop.post { this.action(action) }

    /**
     * Connect only attaches from Initial or Disconnected. It is ignored in every other state.
     */
    private fun reduce(current: ReaderState, connect: Action.Connect) = when (current) {
        is ReaderState.Initial -> DatecsReader.State.AttachedToTransport
        is ReaderState.Disconnected -> DatecsReader.State.AttachedToTransport
        else -> current
    }

    /**
     * Returns current unchanged so it can be used as a reducer result, and throws when the reader
     * is already connected.
     */
    private fun throwIfConnected(current: ReaderState, action: Action) = current.also {
        if (isConnected(current)) throw UnexpectedActionForState(current, action)
    }

}
