package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderWithAccessibilitySupport
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.*
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toExtAppsList
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater

/**
 * Reader state machine that reduces each Crone response into the next ReaderState, based on the
 * current state.
 */
class DatecsReaderTouchV1(
    private val loop: EventsLoop,
    private val logger: Log
) : DatecsReader, ReaderWithAccessibilitySupport {

    /**
     * This extends AssertionError, an Error, so a catch of Exception does not stop it.
     */
    class UnexpectedActionForState(
        current: ReaderState,
        action: Action
    ) : AssertionError("Action $action is not supported in state $current")

    class UnexpectedResponseForState(
        current: ReaderState,
        response: CroneCommand
    ) : AssertionError("Command $response is not expected in state $current")

    /**
     * This returns current unchanged when it is not connected, so the call can be used as an
     * expression.
     */
    private fun throwIfConnected(current: ReaderState, action: Action) =
        current.apply {
            if (current.isConnected())
                throw UnexpectedActionForState(current, action)
        }

    private fun onTryOtherCard(
        current: ReaderState,
        command: CroneCommand
    ): ReaderState = if (command.status != 0)
        current
    else when (current) {
        is TransactionInitialized -> TransactionMessageFromReader(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            TransactionPaymentMessagesManager.MessageType.UseAnotherCard,
            current.descriptors,
            current.context
        )
        else -> current
    }

    private fun onTryOtherInterface(
        current: ReaderState,
        command: CroneCommand
    ): ReaderState = if (command.status != 0)
        current
    else when (current) {
        is TransactionInitialized -> TransactionMessageFromReader(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            TransactionPaymentMessagesManager.MessageType.InsertCard,
            current.descriptors,
            current.context
        )
        is TransactionMessageFromReader -> TransactionMessageFromReader(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            TransactionPaymentMessagesManager.MessageType.InsertCard,
            current.descriptors,
            current.context
        )
        else -> current
    }

    private fun onPinEntryScreenShown(current: ReaderState, command: CroneCommand): ReaderState =
        if (command.status != 0)
            /**
             * A failed status here disconnects, even in states that would otherwise ignore this
             * response.
             */
            Disconnecting
        else if (current !is WrongPinEntered)
            /**
             * The screen-shown event only matters after a wrong PIN. In that case PIN entry
             * restarts with the digit count reset to 0.
             */
            current
        else PinEntrance(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            0,
            current.descriptors,
            current.context
        )


    // Only a response matching the sequence of the sent command advances the update
    private fun onUpdateBatchResponse(
        current: UpdateBatching,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState = if (command == null || command.sequence != response.sequence)
        /**
         * A response with no pending request, or with a different sequence, leaves the state
         * unchanged. This keeps late or unsolicited replies from being counted as batch results.
         */
        current
    else when (val status = current.stats.updateStatus) {
        is DatecsSoftwareUpdater.Status.InProgress ->
            DatecsSoftwareUpdater.Status.InProgress(
                status.results + response.rawData(),
                status.commands,
                status.context
            ).let {
                // Each matching response is appended to the results, and the command list is kept
                // as is. For example, results [a, b] plus a new reply c gives [a, b, c].
                current.stats.copy(updateStatus = it)
            }.let {
                // A batch that runs during a transaction goes back to TransactionStarted, keeping
                // that transaction. Otherwise it continues as UpdateBatch.
                if (current.transaction != null)
                    TransactionStarted(
                        current.info,
                        it,
                        current.configuration,
                        current.transaction
                    )
                else UpdateBatch(
                    current.info,
                    it,
                    current.configuration
                )
            }
        else -> throw AssertionError("Not expected update state [$status] for current state [$current]")
    }

    /**
     * The response's validity and status are checked before the state, so a bad response
     * disconnects instead of throwing.
     */
    private fun onSelectPaymentApp(current: ReaderState, response: CroneCommand): ReaderState =
        if (!response.isValid || response.status != 0)
            Disconnecting
        else if (current !is TransactionInitialized)
            throw UnexpectedResponseForState(current, response)
        else SelectPaymentApp(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            response.toExtAppsList(),
            current.descriptors,
            current.context
        )

    /**
     * A cancel confirmation that follows an app-initiated PIN cancel goes back to PIN entry,
     * keeping the digits already counted. A repeated confirmation while SelectingAccessibilityMode
     * is ignored. Any other state throws.
     */
    private fun onTransactionCanceled(current: ReaderState, command: CroneCommand): ReaderState =
        when (current) {
            is PinEntranceCanceledByApp -> PinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.digits,
                current.descriptors,
                current.context
            )
            is OnlinePinEntranceCanceledByApp -> OnlinePinEntrance(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.digits,
                current.transactionConfig
            )
            is TransactionCanceling -> TransactionCanceled(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.reason,
                current.showFailureMessage
            )
            is TransactionStoppingToSelectAccessibilityMode -> SelectingAccessibilityMode(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.mode,
                current.configs
            )
            is SelectingAccessibilityMode -> current
            else -> throw UnexpectedResponseForState(current, command)
        }

    /**
     * When a completion arrives before PIN entry, it is reported as canceled by the reader, and
     * Chip is passed to toPaymentMethod. The PIN states call toPaymentMethod without that
     * argument. The online PIN and auth-batch states go on to validation instead of being
     * canceled.
     */
    private fun onTransactionCompleted(current: ReaderState, response: CroneCommand): ReaderState =
        when (current) {
            is TransactionInitialized -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )
            is TransactionMessageFromReader -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )
            is SelectPaymentApp -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )
            is SelectingPaymentApp -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )
            is PaymentAppSelected -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(PaymentMethod.Chip),
                listOf(response.rawData()),
                current.context
            )
            is PinEntrance -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )
            is PinEntranceCanceledByReader -> TransactionCanceledByReader(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.descriptors,
                response.toPaymentMethod(),
                listOf(response.rawData()),
                current.context
            )
            is OnlinePinEntrance -> TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                listOf(response.rawData()),
                false
            )
            is OnlinePinEntranceCanceledByReader -> TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction.markCanceled(),
                current.transactionConfig,
                listOf(response.rawData()),
                false
            )
            is TransactionAuthBatchDone -> TransactionValidating(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.transactionConfig,
                listOf(response.rawData()),
                false
            )
            is TransactionCanceling -> TransactionCanceling(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.reason,
                current.showFailureMessage,
                response
            )
            is TransactionCanceled -> TransactionDeclined(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                null,
                current.reason,
                current.showFailureMessage
            )
            is TransactionStoppingToSelectAccessibilityMode -> SelectingAccessibilityMode(
                current.info,
                current.stats,
                current.configuration,
                current.transaction,
                current.mode,
                current.configs
            )
            is SelectingAccessibilityMode -> current
            is TransactionValidating -> current
            is TransactionValidated -> current
            is TransactionAuthRequired -> {
                // Here a completion with status 0 is treated as an error. Any non-zero status
                // cancels the pending authorisation and keeps the response.
                if (response.status == 0)
                    throw UnexpectedResponseForState(current, response)
                else
                    TransactionAuthCanceled(
                        current.info,
                        current.stats,
                        current.configuration,
                        current.transaction.markCanceled(),
                        current.transactionConfig,
                        response
                    )
            }
            else -> throw UnexpectedResponseForState(current, response)
        }

    /**
     * Branches are tried in order, and the batch and scanner states come before the validity
     * check. Their handlers therefore receive even invalid responses and decide for themselves. A
     * state that matches more than one type goes to the earliest matching branch.
     */
    private fun reduce(current: ReaderState, event: Action.Response): ReaderState =
        when {
            current is ConfigurationBatch ->
                onConfigurationResponse(
                    current,
                    event.request,
                    event.response
                )
            current is FetchUpdateDescriptorsBatch ->
                onFetchUpdateDescriptorsResponse(
                    current,
                    event.request,
                    event.response
                )
            // This is a type check, so every state implementing DatecsDescriptorsFetcherStates is
            // routed here, unless it matched an earlier branch.
            current is DatecsDescriptorsFetcherStates ->
                onFetchDescriptorsResponse(
                    current,
                    event.request,
                    event.response
                )
            // All three auth batch phases share one handler, which tells them apart by their own
            // type.
            current is TransactionAuthBatch ->
                onOnlineAuthResponse(
                    current,
                    event.request,
                    event.response
                )
            current is TransactionAuthBatchStandby ->
                onOnlineAuthResponse(
                    current,
                    event.request,
                    event.response
                )
            current is TransactionAuthBatchWaiting ->
                onOnlineAuthResponse(
                    current,
                    event.request,
                    event.response
                )
            current is UpdateBatching ->
                onUpdateBatchResponse(
                    current,
                    event.request,
                    event.response
                )
            current is EnableBarcodeScanner ->
                onInitBarcodeScanner(
                    current,
                    event.request,
                    event.response
                )
            // Outside the batch states, any invalid response drops the connection, whatever its
            // command code.
            !event.response.isValid -> {
                logger.d("Not valid command received: ${event.response}")
                Disconnecting
            }
            // Dispatch by Crone command code
            else -> when (event.response.command) {
                257 ->
                    onDeviceInfo(current, event.response)
                258 ->
                    onCardStatus(current, event.response)
                1025 ->
                    onInitTransaction(current, event.response)
                1183 ->
                    onPinDigitEntered(current, event.response)
                1031 ->
                    onPaymentAppSelected(current, event.response)
                1153 ->
                    onOnlineAuthRequired(current, event.response)
                1178 ->
                    onPinEntranceStarted(current, event.response)
                1180 ->
                    onPinEntranceCanceled(current, event.response)
                1155 ->
                    onOnlinePinCompleted(current, event.response)
                1156 ->
                    onSelectPaymentApp(current, event.response)
                1029 ->
                    onCaptureGratuity(current, event.response)
                1027 ->
                    onTransactionCanceled(current, event.response)
                1154 ->
                    onTransactionCompleted(current, event.response)
                1281 ->
                    onDisplayText(current, event.response)
                33172 ->
                    onCardRemoved(current, event.response)
                33185 ->
                    onTryOtherCard(current, event.response)
                33186 ->
                    onTryOtherInterface(current, event.response)
                33182 ->
                    onDeviceCvmRequired(current, event.response)
                33171 ->
                    onCardPresented(current, CardPresenceState.CardInserted)
                33173 ->
                    onCardPresented(current, CardPresenceState.CardSwiped)
                33174 ->
                    onCardPresented(current, CardPresenceState.CtlsCardRead)
                33431 ->
                    onChargeStateChanged(current, true)
                33432 ->
                    onChargeStateChanged(current, false)
                // This code is ignored on purpose: the state is kept and nothing is logged, unlike
                // unknown codes.
                1285 ->
                    current
                1190 ->
                    onPinEntryScreenShown(current, event.response)
                else -> {
                    // Unknown codes are logged and ignored, and the reader stays connected.
                    logger.d("Unknown command: ${event.response}")
                    current
                }
            }
        }

    private fun post(action: Action) {
        // Actions are queued on the events loop rather than run on the caller's thread. Their
        // effects therefore happen after post returns.
        loop.post { this@DatecsReaderTouchV1.action(action) }
    }

}
