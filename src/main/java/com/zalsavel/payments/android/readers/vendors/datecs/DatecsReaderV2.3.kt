package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.State
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherStates
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCvm
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toDeviceInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod

/**
 * Turns reader responses into ReaderState transitions. Each handler takes the current state and a
 * response and returns the next state. Pairing and setup handlers return the current state when it
 * is not one they handle, while most transaction handlers throw UnexpectedResponseForState.
 */
class DatecsReaderV2(
    private val name: String,
    private val color: ReaderColor,
    private val sequence: SequenceNumberImpl,
    private val state: State<ReaderState>
) : DatecsReader {

    private fun onDeviceInfo(current: ReaderState, command: CroneCommand): ReaderState {
        // A non-zero status, or a missing serial, capabilities or software value, makes the reader
        // invalid regardless of the current state.
        if (command.status != 0) return DatecsReader.State.Invalid
        val info = command.toDeviceInfo()

        if (info.serial == null || info.capabilities == null || info.software == null) {
            return DatecsReader.State.Invalid
        }

        return when (current) {
            is DatecsReader.State.Unknown -> {
                // This is the first device info after connecting, so the reader description is
                // built here. Two capability flags are fixed, the third to true and the fifth to
                // false, instead of being read from the device.
                DatecsReader.State.NotConfigured(
                    CardReaderInfo(
                        model = ReaderModel.DatecsV2,
                        name = name,
                        color = color,
                        serialNumber = info.serial,
                        capabilities = ReaderCapabilities(
                            info.capabilities.hasMagstripe,
                            info.capabilities.hasContactless,
                            true,
                            info.capabilities.isIntegratedReader,
                            false
                        ),
                        firmwareVersion = info.software
                    )
                )
            }
            is DatecsReader.State.FetchingBatteryStats -> {
                // While stats are being collected, the battery state comes from device info and
                // collection moves on to card presence. States other than these two ignore device
                // info.
                DatecsReader.State.FetchingCardPresenceStats(
                    info = current.info,
                    configuration = current.configuration,
                    stats = current.stats.copy(batteryState = info.batteryState)
                )
            }
            else -> current
        }
    }

    /**
     * This response is meaningful only after the nonce was shared during pairing; any other state
     * ignores it.
     */
    private fun onDisplayCheckValue(current: ReaderState, command: CroneCommand): ReaderState =
        when (current) {
            is DatecsReader.State.NonceShared ->
                if (command.status != 0) {
                    DatecsReader.State.PairingFailed
                } else {
                    DatecsReader.State.DisplayingCheckValue
                }
            else -> current
        }

    /**
     * A non-zero status disconnects whatever the current state is. On success, each showing or
     * switching state advances to its shown or reached counterpart, and states not listed stay
     * unchanged.
     */
    private fun onDisplayText(current: ReaderState, command: CroneCommand): ReaderState =
        if (command.status != 0) {
            DatecsReader.State.Disconnecting
        } else {
            when (current) {
                is DatecsReader.State.ConfigurationStarting ->
                    DatecsReader.State.ConfigurationStarted(current.info, current.configurationContext)
                is DatecsReader.State.ConfigurationFailing ->
                    DatecsReader.State.ConfigurationFailed(current.info, current.error)
                is DatecsReader.State.SwitchingToReady ->
                    DatecsReader.State.Ready(current.info, current.stats, current.configuration)
                is DatecsReader.State.SwitchingToWaitingForAmount ->
                    DatecsReader.State.WaitingForAmount(current.info, current.stats, current.configuration)
                is DatecsReader.State.ShowingPaymentCanceledMessage ->
                    DatecsReader.State.PaymentCanceledMessageShown(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        reason = current.reason
                    )
                is DatecsReader.State.DisplayApprovedMessage ->
                    DatecsReader.State.ShowingApprovedMessage(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        payload = current.payload
                    )
                is DatecsReader.State.ShowingThankYouMessage ->
                    DatecsReader.State.ThankYouMessageShown(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        payload = current.payload
                    )
                is DatecsReader.State.SwitchingToUpdating ->
                    DatecsReader.State.UpdateStarted(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration
                    )
                is DatecsReader.State.ShowingGratuityErrorMessage ->
                    if (current.failure != null) {
                        // A pending failure takes precedence over the gratuity error message: the
                        // transaction is declined with that failure instead of entering
                        // GratuityErrorMessageShown.
                        DatecsReader.State.TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            null,
                            current.failure
                        )
                    } else {
                        DatecsReader.State.GratuityErrorMessageShown(
                            info = current.info,
                            stats = current.stats,
                            configuration = current.configuration,
                            transaction = current.transaction,
                            error = current.error,
                            requestType = current.requestType
                        )
                    }
                is DatecsReader.State.ShowingWaitingForInstallmentMessage ->
                    if (current.failure != null) {
                        // A pending failure takes precedence over the installment prompt: the
                        // transaction is declined instead of waiting for an installment choice.
                        DatecsReader.State.TransactionDeclined(
                            current.info,
                            current.stats,
                            current.configuration,
                            current.transaction,
                            null,
                            current.failure
                        )
                    } else {
                        DatecsReader.State.WaitingForInstallment(
                            info = current.info,
                            stats = current.stats,
                            configuration = current.configuration,
                            transaction = current.transaction,
                            options = current.options
                        )
                    }
                is DatecsReader.State.ShowingRemoveCardMessage ->
                    DatecsReader.State.RemoveCardMessageShown(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        transactionConfig = current.transactionConfig,
                        payload = current.payload
                    )
                else -> current
            }
        }

    private fun onFetchDescriptorsResponse(
        current: DatecsDescriptorsFetcherStates,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState = when {
        // A response counts only when a command is pending and its sequence number matches the
        // response. A stray reply, or one that arrives with no command pending, leaves the state
        // unchanged.
        command != null && command.sequence == response.sequence -> when (current) {
            is DatecsReader.State.FetchDescriptorsBatch ->
                DatecsReader.State.FetchDescriptorsBatch(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    commands = current.commands,
                    results = current.results + response.rawData()
                )
            is DatecsReader.State.FetchDescriptorsCanceled ->
                DatecsReader.State.TransactionDeclined(
                    current.info,
                    current.stats,
                    current.configuration,
                    current.transaction,
                    null,
                    current.reason
                )
            else -> current
        }
        else -> current
    }

    private fun onFetchUpdateDescriptorsResponse(
        current: DatecsReader.State.FetchUpdateDescriptorsBatch,
        command: CroneCommand?,
        response: CroneCommand
    ): ReaderState =
        when {
            // Same sequence rule as the payment descriptor fetch: a reply whose sequence differs,
            // or one that arrives with no command pending, is dropped and results are not
            // extended.
            command != null && command.sequence == response.sequence ->
                DatecsReader.State.FetchUpdateDescriptorsBatch(
                    info = current.info,
                    configuration = current.configuration,
                    commands = current.commands,
                    results = current.results + response.rawData(),
                    context = current.context
                )
            else -> current
        }

    /**
     * This is the last pairing step and is accepted only once the check value was confirmed. A
     * non-zero status fails pairing.
     */
    private fun onFinalizeBonding(current: ReaderState, command: CroneCommand): ReaderState =
        when (current) {
            is DatecsReader.State.CheckValueConfirmed ->
                if (command.status != 0) {
                    DatecsReader.State.PairingFailed
                } else {
                    DatecsReader.State.PairingFinished
                }
            else -> current
        }

    /**
     * Only TransactionInitializing accepts this response; in any other state it is treated as a
     * protocol error and throws.
     */
    private fun onInitTransaction(current: ReaderState, command: CroneCommand): ReaderState =
        when (current) {
            is DatecsReader.State.TransactionInitializing -> {
                // Status is checked before scheduledFailure, so a failed init reports
                // TransactionInitializationFailed even when a failure was also scheduled.
                if (command.status != 0) {
                    DatecsReader.State.TransactionInitializationFailed(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction
                    )
                } else if (current.scheduledFailure != null) {
                    // The reader accepted the init, but a failure was scheduled while the init was
                    // pending, so cancelling starts here with hasBeenCanceled set to false.
                    DatecsReader.State.TransactionCanceling(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        failure = current.scheduledFailure,
                        hasBeenCanceled = false
                    )
                } else {
                    DatecsReader.State.TransactionInitialized(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        descriptors = current.descriptors,
                        context = current.context
                    )
                }
            }
            else -> throw UnexpectedResponseForState(current, command)
        }

    /**
     * The reply to ConfirmShared carries the nonce as its payload.
     */
    private fun onNonceShared(current: ReaderState, command: CroneCommand): ReaderState =
        when (current) {
            is DatecsReader.State.ConfirmShared ->
                if (command.status != 0) {
                    DatecsReader.State.PairingFailed
                } else {
                    // The nonce is a new array of command.size bytes, filled from the payload in
                    // order.
                    DatecsReader.State.NonceShared(
                        nonce = ByteArray(command.size).apply { command.asSequence().forEachIndexed { index, byte -> this[index] = byte } }
                    )
                }
            else -> current
        }

    /**
     * A non-zero status disconnects before the state is considered.
     */
    private fun onOnlineAuthRequired(current: ReaderState, response: CroneCommand): ReaderState =
        when {
            response.status != 0 -> DatecsReader.State.Disconnecting
            else -> {
                when (current) {
                    is DatecsReader.State.TransactionInitialized -> {
                        // In each of the four pre-authorization states, the transaction gets the
                        // CVM and the payment method from this response. Events restart with this
                        // response's raw data alone.
                        DatecsReader.State.TransactionConfirmedByReader(
                            info = current.info,
                            stats = current.stats,
                            configuration = current.configuration,
                            transaction = current.transaction.mutate(cvm = response.toCvm()),
                            descriptors = current.descriptors,
                            paymentMethod = response.toPaymentMethod(),
                            events = listOf(response.rawData()),
                            context = current.context
                        )
                    }
                    is DatecsReader.State.TransactionMessageFromReader -> {
                        DatecsReader.State.TransactionConfirmedByReader(
                            info = current.info,
                            stats = current.stats,
                            configuration = current.configuration,
                            transaction = current.transaction.mutate(cvm = response.toCvm()),
                            descriptors = current.descriptors,
                            paymentMethod = response.toPaymentMethod(),
                            events = listOf(response.rawData()),
                            context = current.context
                        )
                    }
                    is DatecsReader.State.PinEntrance -> {
                        DatecsReader.State.TransactionConfirmedByReader(
                            info = current.info,
                            stats = current.stats,
                            configuration = current.configuration,
                            transaction = current.transaction.mutate(cvm = response.toCvm()),
                            descriptors = current.descriptors,
                            paymentMethod = response.toPaymentMethod(),
                            events = listOf(response.rawData()),
                            context = current.context
                        )
                    }
                    is DatecsReader.State.PinEntranceCanceledByReader -> {
                        DatecsReader.State.TransactionConfirmedByReader(
                            info = current.info,
                            stats = current.stats,
                            configuration = current.configuration,
                            transaction = current.transaction.mutate(cvm = response.toCvm()),
                            descriptors = current.descriptors,
                            paymentMethod = response.toPaymentMethod(),
                            events = listOf(response.rawData()),
                            context = current.context
                        )
                    }
                    is DatecsReader.State.TransactionCanceling -> {
                        current.transaction.mutate(cvm = response.toCvm())
                        current
                    }
                    else -> throw UnexpectedResponseForState(current, response)
                }
            }
        }

    /**
     * The response is appended to events, while commands and results are carried over unchanged.
     */
    private fun onOnlineAuthResponse(
        current: DatecsReader.State.TransactionAuthBatch,
        command: CroneCommand,
        response: CroneCommand
    ): ReaderState =
        DatecsReader.State.TransactionAuthBatchStandby(
            info = current.info,
            stats = current.stats,
            configuration = current.configuration,
            transaction = current.transaction,
            transactionConfig = current.transactionConfig,
            commands = current.commands,
            results = current.results,
            events = current.events + response
        )

    /**
     * When online PIN entry finishes, authorization is still requested. After a reader-side cancel
     * it is requested with returnFailure set to true.
     */
    private fun onOnlinePinCompleted(current: ReaderState, response: CroneCommand): ReaderState =
        when (current) {
            is DatecsReader.State.OnlinePinEntrance ->
                DatecsReader.State.TransactionAuthRequired(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    events = listOf(response.rawData()),
                    returnFailure = false
                )
            is DatecsReader.State.OnlinePinEntranceCanceledByReader ->
                DatecsReader.State.TransactionAuthRequired(
                    info = current.info,
                    stats = current.stats,
                    configuration = current.configuration,
                    transaction = current.transaction,
                    transactionConfig = current.transactionConfig,
                    events = listOf(response.rawData()),
                    returnFailure = true
                )
            is DatecsReader.State.TransactionValidating -> current
            is DatecsReader.State.TransactionValidated -> current
            else -> throw UnexpectedResponseForState(current, response)
        }

    /**
     * A digit notification must have status 0 and exactly one byte; anything else disconnects.
     */
    private fun onPinDigitEntered(current: ReaderState, command: CroneCommand): ReaderState =
        if (command.status != 0 || command.size != 1) {
            DatecsReader.State.Disconnecting
        } else {
            // The new state's digits field is set to this byte, replacing the previous value
            // rather than adding to it.
            val digit = command[0]
            // Each PIN state keeps its own kind, including the app-cancelled ones. Any other state
            // throws.
            when (current) {
                is DatecsReader.State.PinEntrance ->
                    DatecsReader.State.PinEntrance(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        digits = digit,
                        descriptors = current.descriptors,
                        context = current.context
                    )
                is DatecsReader.State.PinEntranceCanceledByApp ->
                    DatecsReader.State.PinEntranceCanceledByApp(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        digits = digit,
                        descriptors = current.descriptors,
                        context = current.context
                    )
                is DatecsReader.State.OnlinePinEntrance ->
                    DatecsReader.State.OnlinePinEntrance(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        digits = digit,
                        transactionConfig = current.transactionConfig
                    )
                is DatecsReader.State.OnlinePinEntranceCanceledByApp ->
                    DatecsReader.State.OnlinePinEntranceCanceledByApp(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        digits = digit,
                        transactionConfig = current.transactionConfig
                    )
                else -> throw UnexpectedResponseForState(current, command)
            }
        }

    /**
     * A non-zero status disconnects. A reader-side cancel changes only PinEntrance and
     * OnlinePinEntrance, and it keeps the digits entered so far.
     */
    private fun onPinEntranceCanceled(current: ReaderState, command: CroneCommand): ReaderState =
        if (command.status != 0) {
            DatecsReader.State.Disconnecting
        } else {
            when (current) {
                is DatecsReader.State.PinEntrance ->
                    DatecsReader.State.PinEntranceCanceledByReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        digits = current.digits,
                        descriptors = current.descriptors,
                        context = current.context
                    )
                is DatecsReader.State.OnlinePinEntrance ->
                    DatecsReader.State.OnlinePinEntranceCanceledByReader(
                        info = current.info,
                        stats = current.stats,
                        configuration = current.configuration,
                        transaction = current.transaction,
                        digits = current.digits,
                        transactionConfig = current.transactionConfig
                    )
                is DatecsReader.State.OnlinePinEntranceCanceledByApp -> current
                is DatecsReader.State.PinEntranceCanceledByApp -> current
                else -> current
            }
        }

    /**
     * This extends AssertionError, which is an Error, so handlers that catch only Exception will
     * not catch it.
     */
    class UnexpectedResponseForState(
        current: ReaderState,
        response: CroneCommand
    ) : AssertionError("Command $response is not expected in state $current")

}
