package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.GratuityValueError
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderWithAccessibilitySupport
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.manager.readers
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import java.io.IOException
import java.util.UUID

/**
 * The events loop defaults to EventsLoop.readers and the state machine starts in
 * DatecsReader.State.Initial unless the caller supplies another state.
 */
internal class DatecsReaderTouchV1(private val name: String, private val onReady: () -> Unit, private val onError: (Throwable?) -> Unit, private val eventsLoop: EventsLoop = EventsLoop.readers, private val transport: ReaderTouchV1Transport, initialState: DatecsReader.State = DatecsReader.State.Initial) :

        DatecsReader,
        ReaderWithAccessibilitySupport {

    private val logger: Log = Log.readers.get(name)

    /**
     * Only UpdateBatch moves to UpdateRebooting, which keeps info, stats and configuration and
     * takes the command from the action. Other Updating states go through throwIfConnected. States
     * outside Updating come back unchanged, so a rebooting action that arrives outside an update
     * is ignored.
     */
    private fun reduce(current: ReaderState, rebooting: Action.UpdateSetRebooting) = when (current) {
        is ReaderState.Updating -> when (current) {
            is DatecsReader.State.UpdateBatch -> DatecsReader.State.UpdateRebooting(current.info, current.stats, current.configuration, rebooting.command)
            else -> throwIfConnected(current, rebooting)
        }
        else -> current
    }

    /**
     * Same pattern as the rebooting reducer: only UpdateApplying moves to UpdateReconnecting.
     * Other Updating states go through throwIfConnected, and anything else is returned as is.
     */
    private fun reduce(current: ReaderState, reconnect: Action.UpdateReconnect) = when (current) {
        is ReaderState.Updating -> when (current) {
            is DatecsReader.State.UpdateApplying -> DatecsReader.State.UpdateReconnecting(current.info, current.stats, current.configuration)
            else -> throwIfConnected(current, reconnect)
        }
        else -> current
    }

    /**
     * Any Rebooting state that times out moves to Disconnecting. In any other state the timeout is
     * a no-op, so a timeout that fires after the reboot has already moved on changes nothing.
     */
    private fun reduce(current: ReaderState, timeout: Action.UpdateRebootTimeout) = when (current) {
        is UpdateReaderStates.Rebooting -> DatecsReader.State.Disconnecting
        else -> current
    }

    /**
     * Only TransactionMessageFromReader moves forward. Descriptors and context are carried over
     * from the current state, and only the transaction comes from the action. In every other state
     * the update is dropped silently.
     */
    private fun reduce(current: ReaderState, transaction: Action.UpdateTransaction): ReaderState =
            if (current is DatecsReader.State.TransactionMessageFromReader) DatecsReader.State.TransactionInitialized(current.info, current.stats, current.configuration,
                    transaction.transaction, current.descriptors, current.context)
            else current

    // Sends the command only while the reader is in state T, otherwise drops it
    @Throws(IOException::class)
    private inline fun <reified T : ReaderState> doSendIfInState(current: ReaderState, command: ReaderCommand) {
        // This is a runtime type check on the reified T, which is why the function must be inline.
        // Returning here raises no error, so the caller cannot tell a dropped command from a sent
        // one; only the debug log records it.
        if (current !is T) {
            logger.d("Command: $command was dropped. Condition is not met.")
            return
        }
        // An IOException from doSend is not caught here and reaches the caller, as the @Throws
        // annotation declares.
        doSend(command)
    }

    /**
     * Every action overrides toString with a fixed name. Payload fields are never printed, except
     * the transaction id on transaction-scoped actions and the error on UpdateDescriptorsFailed.
     * Log lines built from an action therefore show its kind and, at most, which transaction it
     * concerns.
     */
    sealed class Action {

        object Connect : Action() {
            override fun toString() = "Connect"
        }

        object Disconnect : Action() {
            override fun toString() = "Disconnect"
        }

        object TransportDisconnected : Action() {
            override fun toString() = "TransportDisconnected"
        }

        object InvalidTransport : Action() {
            override fun toString() = "InvalidTransport"
        }

        object TransportReady : Action() {
            override fun toString() = "TransportReady"
        }

        /**
         * The action keeps both the request and the response, so the handler can see which command
         * the reply belongs to.
         */
        class Response(val request: CroneCommand, val response: CroneCommand) : Action() {
            override fun toString() = "Response"
        }

        class Request(val command: ReaderCommand) : Action() {
            override fun toString() = "Request"
        }

        object CommandTimeout : Action() {
            override fun toString() = "CommandTimeout"
        }

        object CommandNotSent : Action() {
            override fun toString() = "CommandNotSent"
        }

        class ConfigurationStart(val message: String, val context: ReaderConfigurator.ConfigurationContext) : Action() {
            override fun toString() = "ConfigurationStart"
        }

        class ConfigurationBatch(val commands: List<ParametrisedCommand>, val context: String) : Action() {
            override fun toString() = "ConfigurationBatch"
        }

        class ConfigurationBatchResult(val result: List<ByteArray>, val context: String) : Action() {
            override fun toString() = "ConfigurationBatchResult"
        }

        class FinishConfigurationCommand(val namedCommands: Map<String, NamedCommand>, val softwareUpdate: ReaderSoftwareUpdate, val pinByPassSupport: PinByPassSupported) : Action() {
            override fun toString() = "FinishConfigurationCommand"
        }

        class ConfigurationFailed(val error: ReaderConfigurator.Error, val message: String) : Action() {
            override fun toString() = "ConfigurationFailed"
        }

        class ConfigurationDone(val configuration: ReaderConfiguration) : Action() {
            override fun toString() = "ConfigurationDone"
        }

        object SetNotConfiguredState : Action() {
            override fun toString() = "SetNotConfiguredState"
        }

        class UpdateDescriptorsBatch(val context: String, val commands: List<ParametrisedCommand>) : Action() {
            override fun toString() = "UpdateDescriptorsBatch"
        }

        class UpdateDescriptorsDone(val status: ReaderUpdateStatus) : Action() {
            override fun toString() = "UpdateDescriptorsDone"
        }

        class UpdateDescriptorsFailed(val error: ReaderConfigurator.Error, val message: String) : Action() {
            /**
             * Only the error appears in the log text. The message field is left out of toString.
             */
            override fun toString() = "UpdateDescriptorsFailed [$error]"
        }

        class SetReady(val message: String) : Action() {
            override fun toString() = "SetReady"
        }

        class SetWaitingForAmount(val message: String) : Action() {
            override fun toString() = "SetWaitingForAmount"
        }

        class StartTransaction(val transaction: TransactionInfo) : Action() {
            override fun toString() = "StartTransaction[${transaction.id}]"
        }

        class TransactionApproved(val id: UUID, val payload: TransactionApprovedPayload) : Action() {
            override fun toString() = "TransactionApproved[$id]"
        }

        class DescriptorFetcherBatch(val commands: List<ParametrisedCommand>) : Action() {
            override fun toString() = "DescriptorFetcherBatch"
        }

        class SetHasDescriptors(val descriptors: List<ByteArray>) : Action() {
            override fun toString() = "SetHasDescriptors"
        }

        class DescriptorFetcherFailed(val reason: TransactionFailureReason) : Action() {
            override fun toString() = "DescriptorFetcherFailed"
        }

        /**
         * The command builder is nullable, so a gratuity request can arrive without a reader
         * command to build.
         */
        class RequestGratuity(val transaction: TransactionInfo, val requestType: GratuityRequestType, val maxPercentage: Int, val allowCents: Boolean, val command: ParametrisedCommand.Builder?) : Action() {
            override fun toString() = "RequestGratuity[${transaction.id}]"
        }

        class RequestInAppGratuity(val transaction: TransactionInfo, val requestType: GratuityRequestType, val maxPercentage: Int, val allowCents: Boolean) : Action() {
            override fun toString() = "RequestInAppGratuity[${transaction.id}]"
        }

        class ShowGratuityErrorMessage(val id: UUID, val message: String?, val error: GratuityValueError?) : Action() {
            override fun toString() = "ShowGratuityErrorMessage[$id]"
        }

        class CancelGratuity(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "CancelGratuity[$id]"
        }

        class FailGratuity(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "FailGratuity[$id]"
        }

        class SetGratuityValue(val transaction: TransactionInfo) : Action() {
            override fun toString() = "SetGratuityValue[${transaction.id}]"
        }

        class SetFinalAmount(val transaction: TransactionInfo) : Action() {
            override fun toString() = "SetFinalAmount[${transaction.id}]"
        }

        class SelectInstallment(val id: UUID, val option: InstallmentOption) : Action() {
            override fun toString() = "SelectInstallment[$id]"
        }

        class WaitForInstallment(val id: UUID, val options: List<InstallmentOption>, val message: String?) : Action() {
            override fun toString() = "WaitForInstallment[$id]"
        }

        class FailInstallment(val id: UUID, val reason: TransactionFailureReason) : Action() {
            override fun toString() = "FailInstallment[$id]"
        }

        class InitTransaction(val command: ParametrisedCommand.Builder, val context: String) : Action() {
            override fun toString() = "InitTransaction"
        }

        class InitTransactionFailed(val reason: TransactionFailureReason) : Action() {
            override fun toString() = "InitTransactionFailed"
        }

        class SelectExtApp(val id: UUID, val command: TransactionsInitializer.Command.SelectExtApp) : Action() {
            override fun toString() = "SelectExtApp"
        }

        class RequestAuth(val id: UUID, val config: TransactionConfig, val response: List<ByteArray>) : Action() {
            override fun toString() = "RequestAuth[$id]"
        }
    }
}
