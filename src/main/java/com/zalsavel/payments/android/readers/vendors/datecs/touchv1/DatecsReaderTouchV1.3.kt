package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderWithAccessibilitySupport
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.PinAttemptInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCvm
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPinAttemptInfo

/**
 * The reader state machine for this product. Each handler maps the current ReaderState and a
 * reader response to the next state. Where a state the handler doesn't accept throws
 * UnexpectedResponseForState, that state gets no quiet fallback.
 */
internal class DatecsReaderTouchV1(
    private val product: DeviceProduct,
    private val isDatecsHardwarePlatformSupported: () -> Boolean,
    private val bluetoothController: BluetoothController,
    private val crone: Crone,
    private val emvController: EmvController,
    private val pinController: PinController,
    private val descriptorsProvider: DescriptorsProvider,
    private val resourcesProvider: ResourcesProvider,
    dispatcher: Dispatcher,
    initialConfiguration: StateMachine.Configuration,
    initialState: ReaderState,
) : DatecsReader, ReaderWithAccessibilitySupport {

    /**
     * A non-zero display status disconnects whatever the current state is. Otherwise each
     * transitional state moves to its settled counterpart once the reader acknowledges the text.
     * States not listed are returned unchanged, so a late acknowledgement is harmless.
     */
    private fun onDisplayText(current: ReaderState, command: CroneCommand): ReaderState = when {
        command.status != 0 -> DatecsReader.State.Disconnecting
        current is DatecsReader.State.ConfigurationStarting -> DatecsReader.State.ConfigurationStarted(
            info = current.info,
            configurationContext = current.configurationContext
        )
        current is DatecsReader.State.ConfigurationFailing -> DatecsReader.State.ConfigurationFailed(
            info = current.info,
            reason = current.error
        )
        current is DatecsReader.State.SwitchingToReady -> DatecsReader.State.Ready(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration
        )
        current is DatecsReader.State.SwitchingToWaitingForAmount -> DatecsReader.State.WaitingForAmount(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration
        )
        current is DatecsReader.State.ShowingPaymentCanceledMessage -> DatecsReader.State.PaymentCanceledMessageShown(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            reason = current.reason
        )
        current is DatecsReader.State.DisplayApprovedMessage -> DatecsReader.State.ShowingApprovedMessage(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            paymentResponse = current.payload
        )
        current is DatecsReader.State.ShowingThankYouMessage -> DatecsReader.State.ThankYouMessageShown(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            paymentResponse = current.payload
        )
        current is DatecsReader.State.SwitchingToUpdating -> DatecsReader.State.UpdateStarted(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration
        )
        // When a failure is attached it takes precedence, and the transaction is declined with no
        // transactionConfig. Only without one is the gratuity error shown as a settled state.
        current is DatecsReader.State.ShowingGratuityErrorMessage -> {
            if (current.failure != null) {
                DatecsReader.State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = current.failure
                )
            } else {
                DatecsReader.State.GratuityErrorMessageShown(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    requestType = current.requestType,
                    reason = current.error
                )
            }
        }
        // The condition is the reverse of the gratuity branch above. No failure leads to
        // WaitingForInstallment, and a failure declines.
        current is DatecsReader.State.ShowingWaitingForInstallmentMessage -> {
            if (current.failure == null) {
                DatecsReader.State.WaitingForInstallment(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    options = current.options
                )
            } else {
                DatecsReader.State.TransactionDeclined(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = null,
                    reason = current.failure
                )
            }
        }
        current is DatecsReader.State.ShowingRemoveCardMessage -> DatecsReader.State.RemoveCardMessageShown(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            paymentResponse = current.payload
        )
        else -> current
    }

    private fun onFetchDescriptorsResponse(
        current: DatecsDescriptorsFetcherStates,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState = when {
        // A response is ignored, with the state returned as is, unless its sequence equals that of
        // the command awaiting an answer. This keeps stray or stale replies out of the results
        // list.
        command?.sequence != response.sequence -> current
        // A new state is built each time, with the raw reply appended to results. For example, two
        // commands answered in turn give a results list of size 2.
        current is DatecsReader.State.FetchDescriptorsBatch -> DatecsReader.State.FetchDescriptorsBatch(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            commands = current.commands,
            results = (current.results + response.rawData())
        )
        // A reply that arrives after the fetch was canceled completes the cancellation as a
        // decline, using the stored reason.
        current is DatecsReader.State.FetchDescriptorsCanceled -> DatecsReader.State.TransactionDeclined(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = null,
            reason = current.reason
        )
        else -> current
    }

    /**
     * Descriptors are gathered during an update the same way as for a payment. Matching replies
     * are appended to results, and the update context is carried over.
     */
    private fun onFetchUpdateDescriptorsResponse(
        current: DatecsReader.State.FetchUpdateDescriptorsBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState = when {
        command?.sequence != response.sequence -> current
        else -> DatecsReader.State.FetchUpdateDescriptorsBatch(
            info = current.info,
            configuration = current.configuration,
            commands = current.commands,
            results = (current.results + response.rawData()),
            context = current.context
        )
    }

    private fun onInitBarcodeScanner(
        current: DatecsReader.State.EnableBarcodeScanner,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState = when {
        command?.sequence != response.sequence -> current
        // Any valid response continues configuration whatever its status. Status 0 additionally
        // sets the last ReaderCapabilities flag to true, while the other four flags are carried
        // over unchanged. An invalid response disconnects.
        response.isValid -> DatecsReader.State.ConfigurationStarting(
            info = when {
                (response.status == 0) -> {
                    current.info.copy(
                        capabilities = ReaderCapabilities(
                            current.info.capabilities.hasMagstripe,
                            current.info.capabilities.hasContactless,
                            current.info.capabilities.hasGratuitySupport,
                            current.info.capabilities.isIntegratedReader,
                            true
                        )
                    )
                }
                else -> current.info
            },
            message = current.message,
            configurationContext = current.configurationContext,
        )
        else -> DatecsReader.State.Disconnecting
    }

    /**
     * Valid only in TransactionInitializing, and any other state throws. A non-zero status yields
     * TransactionInitializationFailed.
     */
    private fun onInitTransaction(current: ReaderState, command: CroneCommand): ReaderState = when {
        current !is DatecsReader.State.TransactionInitializing -> throw UnexpectedResponseForState(current, command)
        command.status != 0 -> DatecsReader.State.TransactionInitializationFailed(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction
        )
        // This is checked after the status, so a failed initialization is reported as a failure
        // even when a cancellation was scheduled meanwhile. A successful initialization with a
        // scheduled failure turns straight into a cancel, with canceledLocally set to false.
        current.scheduledFailure != null -> DatecsReader.State.TransactionCanceling(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            reason = current.scheduledFailure,
            canceledLocally = false
        )
        else -> DatecsReader.State.TransactionInitialized(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            descriptors = current.descriptors,
            paymentMessageParams = current.context
        )
    }

    /**
     * A non-zero status disconnects first. Each accepted state confirms the transaction with the
     * CVM taken from the response, and rawResponses starts as a one-element list holding this
     * response. Any state not listed throws.
     */
    private fun onOnlineAuthRequired(current: ReaderState, response: CroneCommand): ReaderState {
        return when {
            (response.status != 0) -> DatecsReader.State.Disconnecting
            current is DatecsReader.State.TransactionInitialized -> DatecsReader.State.TransactionConfirmedByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction.mutate(toCvm(response)),
                descriptors = current.descriptors,
                paymentMethod = response.toPaymentMethod(),
                rawResponses = listOf(response.rawData()),
                paymentMessageParams = current.context,
            )
            current is DatecsReader.State.TransactionMessageFromReader -> {
                DatecsReader.State.TransactionConfirmedByReader(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction.mutate(toCvm(response)),
                    descriptors = current.descriptors,
                    paymentMethod = response.toPaymentMethod(),
                    rawResponses = listOf(response.rawData()),
                    paymentMessageParams = current.context,
                )
            }

            current is DatecsReader.State.PinEntrance -> DatecsReader.State.TransactionConfirmedByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction.mutate(toCvm(response)),
                descriptors = current.descriptors,
                paymentMethod = response.toPaymentMethod(),
                rawResponses = listOf(response.rawData()),
                paymentMessageParams = current.context,
            )

            current is DatecsReader.State.PinEntranceCanceledByReader -> DatecsReader.State.TransactionConfirmedByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction.mutate(toCvm(response)),
                descriptors = current.descriptors,
                paymentMethod = response.toPaymentMethod(),
                rawResponses = listOf(response.rawData()),
                paymentMessageParams = current.context,
            )

            current is DatecsReader.State.PaymentAppSelected -> DatecsReader.State.TransactionConfirmedByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction.mutate(toCvm(response)),
                descriptors = current.descriptors,
                paymentMethod = response.toPaymentMethod(),
                rawResponses = listOf(response.rawData()),
                paymentMessageParams = current.context,
            )

            // A transaction already being canceled stays in TransactionCanceling, and no
            // confirmation is produced.
            current is DatecsReader.State.TransactionCanceling -> {
                current.transaction.mutate(toCvm(response))
                current
            }
            else -> throw UnexpectedResponseForState(current, response)
        }
    }

    /**
     * Every reply is appended to events and the batch moves to standby. The accumulated results
     * are carried over unchanged.
     */
    private fun onOnlineAuthResponse(
        current: DatecsReader.State.TransactionAuthBatch,
        command: CroneCommand,
        response: CroneCommand
    ): ReaderState {
        return DatecsReader.State.TransactionAuthBatchStandby(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            commands = current.commands,
            results = current.results,
            events = (current.events + response),
        )
    }

    /**
     * A PIN canceled by the reader still proceeds to authorization, but with requestSignature set,
     * so the cardholder is verified by signature instead. Validating states keep their state on a
     * late completion rather than throwing.
     */
    private fun onOnlinePinCompleted(current: ReaderState, response: CroneCommand): ReaderState =
        when (current) {
            is DatecsReader.State.OnlinePinEntrance -> DatecsReader.State.TransactionAuthRequired(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                rawResponses = listOf(response.rawData())
            )

            is DatecsReader.State.OnlinePinEntranceCanceledByReader -> DatecsReader.State.TransactionAuthRequired(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                transactionConfig = current.transactionConfig,
                rawResponses = listOf(response.rawData()),
                requestSignature = true
            )

            is DatecsReader.State.TransactionValidating -> current
            is DatecsReader.State.TransactionValidated -> current

            else -> throw UnexpectedResponseForState(current, response)
        }

    private fun onPaymentAppSelected(current: ReaderState, response: CroneCommand): ReaderState {
        // An invalid response or a non-zero status disconnects before the state is examined. A
        // good response in any state other than SelectingPaymentApp throws.
        return if (response.isValid && (response.status == 0)) {
            when {
                current is DatecsReader.State.SelectingPaymentApp -> DatecsReader.State.PaymentAppSelected(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    descriptors = current.descriptors,
                    paymentMessageParams = current.context,
                )
                else -> throw UnexpectedResponseForState(current, response)
            }
        } else {
            return DatecsReader.State.Disconnecting
        }
    }

    private fun onPinDigitEntered(current: ReaderState, command: CroneCommand): ReaderState =
        if ((command.status != 0) || (command.size != 1)) DatecsReader.State.Disconnecting
        else when {
            // digits takes the count reported by the reader, so it replaces the previous value
            // instead of adding to it.
            current is DatecsReader.State.PinEntrance -> DatecsReader.State.PinEntrance(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = command.get(0),
                descriptors = current.descriptors,
                paymentMessageParams = current.context,
            )
            current is DatecsReader.State.OnlinePinEntrance -> DatecsReader.State.OnlinePinEntrance(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = command.get(0),
                transactionConfig = current.transactionConfig,
            )
            // The canceled-by-app states keep tracking digits, because the reader may still report
            // key presses before it honours the cancel.
            current is DatecsReader.State.PinEntranceCanceledByApp -> {
                DatecsReader.State.PinEntranceCanceledByApp(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = command.get(0),
                    descriptors = current.descriptors,
                    paymentMessageParams = current.context,
                )
            }
            current is DatecsReader.State.OnlinePinEntranceCanceledByApp -> {
                DatecsReader.State.OnlinePinEntranceCanceledByApp(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = command.get(0),
                    transactionConfig = current.transactionConfig,
                )
            }
            else -> throw UnexpectedResponseForState(current, command)
        }

    /**
     * A non-zero status disconnects. Only active PIN entry moves to a canceled-by-reader state,
     * keeping the digit count. Every other state, including one already canceled by the app, is
     * left unchanged.
     */
    private fun onPinEntranceCanceled(current: ReaderState, command: CroneCommand): ReaderState =
        when {
            (command.status != 0) -> DatecsReader.State.Disconnecting
            current is DatecsReader.State.PinEntrance -> DatecsReader.State.PinEntranceCanceledByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = current.digits,
                descriptors = current.descriptors,
                paymentMessageParams = current.context,
            )
            current is DatecsReader.State.OnlinePinEntrance -> DatecsReader.State.OnlinePinEntranceCanceledByReader(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = current.digits,
                transactionConfig = current.transactionConfig,
            )
            (current is DatecsReader.State.PinEntranceCanceledByApp) -> current
            else -> current
        }

    /**
     * Every fresh PIN entry starts with zero digits. After an authorization batch the entry is
     * online PIN and carries transactionConfig rather than descriptors.
     */
    private fun onPinEntranceStarted(current: ReaderState, command: CroneCommand): ReaderState =
        if (command.status != 0) DatecsReader.State.Disconnecting
        else when {
            current is DatecsReader.State.TransactionInitialized -> DatecsReader.State.PinEntrance(
                current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = 0,
                descriptors = current.descriptors,
                paymentMessageParams = current.context,
            )
            current is DatecsReader.State.TransactionMessageFromReader -> DatecsReader.State.PinEntrance(
                current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = 0,
                descriptors = current.descriptors,
                paymentMessageParams = current.context,
            )
            current is DatecsReader.State.PaymentAppSelected -> DatecsReader.State.PinEntrance(
                current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = 0,
                descriptors = current.descriptors,
                paymentMessageParams = current.context,
            )
            // This is the only transition here into OnlinePinEntrance.
            current is DatecsReader.State.TransactionAuthBatchDone -> DatecsReader.State.OnlinePinEntrance(
                info = current.info,
                stats = current.stats,
                configuration = current.configuration,
                transaction = current.transaction,
                digits = 0,
                transactionConfig = current.transactionConfig,
            )
            // Entering this branch means entry restarted after a rejected PIN. First and last
            // failures become WrongPinEntered, and only LastPinFailure sets
            // lastAttemptBeforeCardBlocked. Any other attempt info restarts entry with zero
            // digits.
            current is DatecsReader.State.PinEntrance -> when (command.toPinAttemptInfo()) {
                PinAttemptInfo.FirstPinFailure -> DatecsReader.State.WrongPinEntered(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    lastAttemptBeforeCardBlocked = false,
                    descriptors = current.descriptors,
                    paymentMessageParams = current.context,
                )
                PinAttemptInfo.LastPinFailure -> DatecsReader.State.WrongPinEntered(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    lastAttemptBeforeCardBlocked = true,
                    descriptors = current.descriptors,
                    paymentMessageParams = current.context,
                )
                else -> DatecsReader.State.PinEntrance(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    digits = 0,
                    descriptors = current.descriptors,
                    paymentMessageParams = current.context,
                )
            }
            else -> throw UnexpectedResponseForState(current, command)
        }

    /**
     * This derives from AssertionError, an Error rather than an Exception. A catch of Exception
     * therefore won't swallow it, and an unexpected response surfaces as a failure.
     */
    class UnexpectedResponseForState(current: ReaderState, response: CroneCommand) :
        AssertionError("Command $response is not expected in state $current")
}
