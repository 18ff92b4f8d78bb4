package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.core.ReaderState

/**
 * The reduce overloads each map the current state and one action to the next state. Wherever a
 * transaction id is checked, a mismatch returns the current state unchanged.
 */
class DatecsReaderV2(
  private val peripheral: Peripheral,
  private val state: com.zalsavel.android.commons.state.State<ReaderState>
) : DatecsReader {
  private fun reduce(current: ReaderState, message: Action.ShowApprovedMessage): ReaderState {
    // Only an approval for the same transaction id shows the message, so a late message for an
    // earlier transaction leaves the state unchanged.
    return if (current is TransactionReaderStates.Approved && current.transaction.id == message.transactionId) {
      DatecsReader.State.DisplayApprovedMessage(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.transactionConfig,
        current.payload,
        message.message
      )
    } else current
  }

  private fun reduce(current: ReaderState, shown: Action.SetApprovedMessageShown): ReaderState {
    // The shown acknowledgement is accepted from Approved as well as from ShowingApprovedMessage,
    // so a transaction whose message step never ran can still reach ApprovedMessageShown.
    return if (current is DatecsReader.State.ShowingApprovedMessage && current.transaction.id == shown.transactionId) {
      DatecsReader.State.ApprovedMessageShown(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.transactionConfig,
        current.payload
      )
    } else if (current is TransactionReaderStates.Approved && current.transaction.id == shown.transactionId) {
      DatecsReader.State.ApprovedMessageShown(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.transactionConfig,
        current.payload
      )
    } else {
      current
    }
  }

  private fun reduce(current: ReaderState, message: Action.ShowPaymentCanceledMessage): ReaderState {
    return if (current is DatecsReader.State.TransactionDeclined && current.transaction.id == message.transactionId) {
      // With showFailureMessage off, the message text is dropped and the state goes straight to
      // PaymentCanceledMessageShown, so CompleteTransaction can follow without a display step.
      if (current.showFailureMessage) {
        DatecsReader.State.ShowingPaymentCanceledMessage(
          current.info,
          current.stats,
          current.configuration,
          current.transaction,
          current.reason,
          message.message
        )
      } else {
        DatecsReader.State.PaymentCanceledMessageShown(
          current.info,
          current.stats,
          current.configuration,
          current.transaction,
          current.reason
        )
      }
    } else {
      current
    }
  }

  private fun reduce(current: ReaderState, message: Action.ShowThankYouMessage): ReaderState {
    return if (current is DatecsReader.State.CardIsRemoved && current.transaction.id == message.transactionId) {
      DatecsReader.State.ShowingThankYouMessage(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.transactionConfig,
        current.payload,
        message.message
      )
    } else current
  }

  private fun reduce(current: ReaderState, approved: Action.TransactionApproved): ReaderState {
    // A matching id moves to TransactionApproved with the payload from the action. A mismatched id
    // in these two states leaves the state unchanged, and every other state goes to
    // throwIfConnected.
    return if (current is DatecsReader.State.TransactionValidated) {
      if (current.transaction.id == approved.id) {
        DatecsReader.State.TransactionApproved(
          current.info,
          current.stats,
          current.configuration,
          current.transaction,
          current.transactionConfig,
          approved.payload,
          current.isDetachedFromReader
        )
      } else current
    } else if (current is DatecsReader.State.SignatureCollected) {
      if (current.transaction.id == approved.id) {
        DatecsReader.State.TransactionApproved(
          current.info,
          current.stats,
          current.configuration,
          current.transaction,
          current.transactionConfig,
          approved.payload,
          current.isDetachedFromReader
        )
      } else current
    } else {
      throwIfConnected(current, approved)
    }
  }

  private fun reduce(current: ReaderState, transaction: Action.CancelTransaction): ReaderState {
    // A cancel for a non-transaction state, or for a different transaction id, is a silent no-op
    // rather than an error.
    if (current !is TransactionReaderStates) {
      return current
    }
    if (current.transaction.id != transaction.transactionId) {
      return current
    }

    // Some states keep their type and only record the cancel reason instead of declining at once:
    // the installment message, the gratuity error message, card-state fetching and initializing.
    // States not listed here ignore the cancel.
    return when (current) {
      is DatecsReader.State.TransactionStarted -> DatecsReader.State.TransactionDeclined(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        null,
        transaction.reason,
        true
      )
      is DatecsReader.State.ShowingWaitingForInstallmentMessage -> DatecsReader.State.ShowingWaitingForInstallmentMessage(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.options,
        current.message,
        transaction.reason
      )
      is DatecsReader.State.WaitingForInstallment -> DatecsReader.State.TransactionDeclined(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        null,
        transaction.reason
      )
      is DatecsReader.State.FetchDescriptorsBatch -> DatecsReader.State.FetchDescriptorsCanceled(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        transaction.reason
      )
      is DatecsReader.State.HasDescriptors -> DatecsReader.State.TransactionDeclined(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        null,
        transaction.reason,
        true
      )
      is DatecsReader.State.WaitingForGratuity -> DatecsReader.State.CancelGratuityRequested(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.requestType,
        current.maxPercentage,
        current.allowCents,
        transaction.reason
      )
      is DatecsReader.State.ShowingGratuityErrorMessage -> DatecsReader.State.ShowingGratuityErrorMessage(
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
      is DatecsReader.State.GratuityErrorMessageShown -> DatecsReader.State.TransactionDeclined(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        null,
        transaction.reason,
        true
      )
      is DatecsReader.State.TransactionFetchingCardState -> DatecsReader.State.TransactionFetchingCardState(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.descriptors,
        current.context,
        current.command,
        transaction.reason
      )
      is DatecsReader.State.TransactionInitializing -> DatecsReader.State.TransactionInitializing(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.descriptors,
        current.context,
        current.command,
        transaction.reason
      )
      is DatecsReader.State.TransactionInitialized -> DatecsReader.State.TransactionCanceling(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        transaction.reason,
        false
      )
      is DatecsReader.State.TransactionMessageFromReader -> DatecsReader.State.TransactionCanceling(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        transaction.reason,
        false
      )
      is DatecsReader.State.PinEntrance -> DatecsReader.State.PinEntranceCanceledByApp(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.digits,
        current.descriptors,
        current.context
      )
      is DatecsReader.State.OnlinePinEntrance -> DatecsReader.State.OnlinePinEntranceCanceledByApp(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.digits,
        current.transactionConfig
      )
      is DatecsReader.State.SignatureCollecting -> DatecsReader.State.SignatureCanceled(
        current.info,
        current.stats,
        current.configuration,
        current.transaction,
        current.transactionConfig,
        current.merchantInfo,
        current.payload
      )
      else -> current
    }
  }


  private fun reduce(current: ReaderState, ready: Action.SetReady): ReaderState {
    return if (current is DatecsReader.State.Configured) {
      // The crash hub is told the reader is ready only on the first switch from Configured, not
      // when leaving WaitingForAmount.
      DatecsV2CrashHub.onReaderReady(peripheral.address)
      DatecsReader.State.SwitchingToReady(
        current.info,
        current.stats,
        current.configuration,
        ready.message
      )
    } else if (current is DatecsReader.State.WaitingForAmount) {
      DatecsReader.State.SwitchingToReady(
        current.info,
        current.stats,
        current.configuration,
        ready.message
      )
    } else if (current is DatecsReader.State.SwitchingToReady || current is DatecsReader.State.SwitchingToWaitingForAmount) {
      current
    } else {
      throwIfConnected(current, ready)
    }
  }


  private fun reduce(current: ReaderState, amount: Action.SetWaitingForAmount): ReaderState {
    return if (current is DatecsReader.State.Configured) {
      DatecsReader.State.SwitchingToWaitingForAmount(
        current.info,
        current.stats,
        current.configuration,
        amount.message
      )
    } else if (current is DatecsReader.State.Ready) {
      DatecsReader.State.SwitchingToWaitingForAmount(
        current.info,
        current.stats,
        current.configuration,
        amount.message
      )
    } else if (current is DatecsReader.State.SwitchingToReady || current is DatecsReader.State.SwitchingToWaitingForAmount) {
      current
    } else {
      throwIfConnected(current, amount)
    }
  }

  /**
   * Updating can start only from Configured, and any other state goes to throwIfConnected.
   */
  private fun reduce(current: ReaderState, updating: Action.SetUpdating): ReaderState {
    return if (current is DatecsReader.State.Configured) {
      DatecsReader.State.SwitchingToUpdating(
        current.info,
        current.stats,
        current.configuration,
        updating.message
      )
    } else {
      throwIfConnected(current, updating)
    }
  }

  private fun reduce(current: ReaderState, transaction: Action.CompleteTransaction): ReaderState {
    return if (current is DatecsReader.State.ThankYouMessageShown) {
      if (current.transaction.id == transaction.transactionId) {
        DatecsReader.State.TransactionCompleted(
          current.info,
          current.stats,
          current.configuration,
          current.transaction
        )
      } else current
    } else if (current is DatecsReader.State.PaymentCanceledMessageShown) {
      if (current.transaction.id == transaction.transactionId) {
        DatecsReader.State.TransactionCompleted(
          current.info,
          current.stats,
          current.configuration,
          current.transaction
        )
      } else current
    } else if (current is DatecsReader.State.TransactionApproved) {
      if (current.transaction.id == transaction.transactionId) {
        // Only an approval detached from the reader may complete from here. An attached approval
        // must go on to ThankYouMessageShown first, so completing it directly throws
        // UnexpectedActionForState even when the transaction id matches.
        if (current.isDetachedFromReader) {
          DatecsReader.State.TransactionCompletedDetachedFromReader(
            current.info,
            current.stats,
            current.configuration,
            current.transaction,
            current.transactionConfig,
            current.payload
          )
        } else {
          throw UnexpectedActionForState(current, transaction)
        }
      } else current
    } else if (current is DatecsReader.State.Disconnecting || current is DatecsReader.State.Disconnected || current is DatecsReader.State.Sleeping) {
      current
    } else {
      throwIfConnected(current, transaction)
    }
  }

  private fun reduce(current: ReaderState, transaction: Action.StopTransaction): ReaderState {
    // Stopping is accepted only after TransactionCompleted. FetchingBatteryStats takes info,
    // configuration and stats in that order, unlike the other states here.
    return if (current is DatecsReader.State.TransactionCompleted) {
      DatecsReader.State.FetchingBatteryStats(current.info, current.configuration, current.stats)
    } else {
      throwIfConnected(current, transaction)
    }
  }

  /**
   * This extends AssertionError, which is an Error rather than an Exception, so a catch of
   * Exception will not stop it.
   */
  class UnexpectedActionForState(current: ReaderState, action: Action) : AssertionError("Action $action is not supported in state $current")
}
