package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.InstallmentManager
import com.zalsavel.payments.android.payment.PaymentCanceledMessageCommand
import com.zalsavel.payments.android.payment.RemoveCardCommand
import com.zalsavel.payments.android.payment.ThankYouMessageCommand
import com.zalsavel.payments.android.payment.TransactionApprovedMessageCommand
import com.zalsavel.payments.android.payment.TransactionAuthorizerReaderCommand
import com.zalsavel.payments.android.payment.TransactionReaderCommands
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorReaderCommand
import com.zalsavel.payments.android.payment.TransactionValidatorStateReaderCommand
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher

/**
 * Adapts the generic reader command interface to this reader: each incoming ReaderCommand is
 * turned into an Action and handed to action(), and the state it exposes is the one passed in.
 * Type-specific fields are copied into the Action here, so later code sees plain Action values and
 * never the command classes.
 */
class DatecsReaderV1(
        private val logger: Log,
        override val state: State<ReaderState>
) : DatecsReader {
    /**
     * Returns the Boolean produced by action() for every recognised command type. Three
     * accessibility-mode commands are not mapped; they throw AssertionError, so callers must not
     * send them to this reader. Any other type still reaches action(), wrapped in Action.Request,
     * and that result is negated before it is returned.
     */
    override fun command(command: ReaderCommand): Boolean {
        // Only the command's simple class name is logged, never its fields, so amounts, card data
        // and messages carried by the command stay out of the log.
        logger.d("Command: ${command.javaClass.simpleName}")

        // Kotlin's when takes the first matching branch. If one command class extends another
        // listed here, the branch that comes first wins, so reordering branches can change which
        // Action is produced. The grouping comments follow the feature that sends the command, not
        // the type hierarchy; TransactionReaderCommands, for example, is spread across several
        // groups. The accessibility-mode branches throw instead of returning false, so a caller
        // sees an error rather than a plain refusal. The else branch is the only place where the
        // result of action() is inverted: a true from Action.Request becomes false here and the
        // other way round. Moving a command type from else to its own branch therefore flips what
        // the caller receives for it, unless its new branch negates as well.
        return when (command) {
            // Reader manager
            is ManagerReaderCommand.Connect -> action(Action.Connect)
            is ManagerReaderCommand.Disconnect -> action(Action.Disconnect)
            is ManagerReaderCommand.SetReadyState -> action(Action.SetReady(command.message))
            is ManagerReaderCommand.SetWaitingAmount -> action(Action.SetWaitingForAmount(command.message))
            is ManagerReaderCommand.StopTransaction -> action(Action.StopTransaction)
            is ManagerReaderCommand.SetUpdating -> action(Action.SetUpdating(command.message))
            // Reader configurator
            is ReaderConfigurator.Command.SetNotConfigured -> action(Action.SetNotConfiguredState)
            is ReaderConfigurator.Command.Start -> action(Action.ConfigurationStart(command.message, command.context))
            is ReaderConfigurator.Command.Batch -> action(Action.ConfigurationBatch(command.commands, command.context))
            is ReaderConfigurator.Command.BatchResult -> action(Action.ConfigurationBatchResult(command.results, command.context))
            is ReaderConfigurator.Command.FinishCommunication -> action(Action.FinishConfigurationCommand(command.namedCommands, command.softwareUpdate, command.pinByPassSupport))
            is ReaderConfigurator.Command.SetDone -> action(Action.ConfigurationDone(command.configuration))
            is ReaderConfigurator.Command.SetFailed -> action(Action.ConfigurationFailed(command.error, command.message))
            // Update descriptors fetcher
            is DatecsUpdateDescriptorsFetcher.Command.Batch -> action(Action.UpdateDescriptorsBatch(command.context, command.commands))
            is DatecsUpdateDescriptorsFetcher.Command.Done -> action(Action.UpdateDescriptorsDone(command.status))
            is DatecsUpdateDescriptorsFetcher.Command.Failed -> action(Action.UpdateDescriptorsFailed(command.error, command.message))
            // Transaction
            is TransactionReaderCommands.Start -> action(Action.StartTransaction(command.transaction))
            is TransactionReaderCommands.Approved -> action(Action.TransactionApproved(command.id, command.payload))
            // Descriptors fetcher
            is DatecsDescriptorsFetcherCommands.SetBatch -> action(Action.DescriptorFetcherBatch(command.commands))
            is DatecsDescriptorsFetcherCommands.SetHasDescriptors -> action(Action.SetHasDescriptors(command.descriptors))
            is DatecsDescriptorsFetcherCommands.Failed -> action(Action.DescriptorFetcherFailed(command.reason))
            // Gratuity
            is GratuityManager.Command.RequestGratuity -> action(Action.RequestGratuity(command.transaction, command.requestType, command.maxPercentage, command.allowCents, command.command))
            is GratuityManager.Command.SetGratuityValue -> action(Action.SetGratuityValue(command.transaction))
            is GratuityManager.Command.ShowErrorMessage -> action(Action.ShowGratuityErrorMessage(command.transactionId, command.message, command.error))
            is GratuityManager.Command.CancelGratuity -> action(Action.CancelGratuity(command.transactionId, command.reason))
            is GratuityManager.Command.Failed -> action(Action.FailGratuity(command.transactionId, command.reason))
            // Installment
            is InstallmentManager.Command.WaitForInstallment -> action(Action.WaitForInstallment(command.id, command.options, command.message))
            is InstallmentManager.Command.SelectInstallment -> action(Action.SelectInstallment(command.id, command.option))
            is InstallmentManager.Command.SetFinalAmount -> action(Action.SetFinalAmount(command.transaction))
            is InstallmentManager.Command.Failed -> action(Action.FailInstallment(command.transactionId, command.reason))
            // Transaction initializer
            is DatecsTransactionsInitializer.Command.RunCommand -> action(Action.InitTransaction(command.command, command.context))
            is DatecsTransactionsInitializer.Command.RequestAuth -> action(Action.RequestAuth(command.transactionId, command.config, command.response))
            is DatecsTransactionsInitializer.Command.RequestValidation -> action(Action.RequestValidation(command.transactionId, command.config, command.response))
            is DatecsTransactionsInitializer.Command.Failed -> action(Action.InitTransactionFailed(command.reason))
            // Authorizer
            is TransactionAuthorizerReaderCommand.Failed -> action(Action.TransactionAuthorizerFailed(command.id, command.reason))
            is TransactionAuthorizerReaderCommand.Batch -> action(Action.TransactionAuthorizerBatch(command.id, command.commands, command.transactionConfig))
            is TransactionAuthorizerReaderCommand.BatchDone -> action(Action.TransactionAuthorizerBatchDone(command.id))
            is TransactionAuthorizerReaderCommand.RunCommand -> action(Action.TransactionAuthorizerRunCommand(command.id, command.command))
            // Software update
            is DatecsSoftwareUpdater.Command.SetFailed -> action(Action.UpdateSetFailed(command.error))
            is DatecsSoftwareUpdater.Command.SetBatch -> action(Action.UpdateSetBatch)
            is DatecsSoftwareUpdater.Command.SetInProgress -> action(Action.UpdateSetInProgress(command.commands, command.context))
            is DatecsSoftwareUpdater.Command.RunCommand -> action(Action.UpdateRunCommand(command.command))
            is DatecsSoftwareUpdater.Command.SetRebooting -> action(Action.UpdateSetRebooting(command.command))
            is DatecsSoftwareUpdater.Command.Restart -> action(Action.UpdateRestart)
            is DatecsSoftwareUpdater.Command.Reconnect -> action(Action.UpdateReconnect)
            is DatecsSoftwareUpdater.Command.RebootTimeout -> action(Action.UpdateRebootTimeout)
            // Payment messages
            is TransactionPaymentMessagesManager.Command.ContinueTransaction -> action(Action.UpdateTransaction(command.transaction))
            // Validation
            is TransactionValidatorStateReaderCommand.SetValidated -> action(Action.SetTransactionValidated(command.id, command.payload))
            is TransactionValidatorStateReaderCommand.Failed -> action(Action.SetValidationFailed(command.id, command.reason))
            is TransactionValidatorStateReaderCommand.Restart -> action(Action.TransactionValidationRestart(command.transaction, command.failureReason))
            // Remove card
            is RemoveCardCommand.GetCardStatus -> action(Action.GetCardStatus(command.transactionId))
            is RemoveCardCommand.ShowRemoveCardMessage -> action(Action.ShowRemoveCardMessage(command))
            is RemoveCardCommand.SetCardIsRemoved -> action(Action.RemoveCard(command.transactionId))
            // Signature
            is TransactionReaderCommands.RequireSignature -> action(Action.TransactionRequireSignature(command.id, command.message, command.merchantInfo, command.payload))
            is TransactionReaderCommands.SignatureCollected -> action(Action.TransactionSignatureCollected(command.id, command.signature))
            is TransactionSignatureCollectorReaderCommand.Failed -> action(Action.TransactionSignatureFailed(command.transactionId, command.reason))
            // Approved message
            is TransactionApprovedMessageCommand.ShowApprovedMessage -> action(Action.ShowApprovedMessage(command.transactionId, command.message))
            is TransactionApprovedMessageCommand.SetApprovedMessageShown -> action(Action.SetApprovedMessageShown(command.transactionId))
            // Payment canceled message
            is PaymentCanceledMessageCommand.ShowPaymentCanceledMessage -> action(Action.ShowPaymentCanceledMessage(command.transactionId, command.message))
            // Thank you message
            is ThankYouMessageCommand.ShowThankYouMessage -> action(Action.ShowThankYouMessage(command.transactionId, command.message))
            // Complete transaction
            is TransactionReaderCommands.Complete -> action(Action.CompleteTransaction(command.id))
            // Cancel transaction
            is TransactionReaderCommands.Cancel -> action(Action.CancelTransaction(command.id, command.reason))
            is TransactionReaderCommands.RequestAccessibilityMode -> throw AssertionError("Not supported by external readers")
            is TransactionReaderCommands.ConfigureAccessibilityMode -> throw AssertionError("Not supported by external readers")
            is TransactionReaderCommands.CancelAccessibilityModeConfiguration -> throw AssertionError("Not supported by external readers")
            else -> !action(Action.Request(command))
        }
    }
}
