/*
 * Defines how transaction state changes are passed to analytics, and the vocabulary those events
 * use. Callers build a reporter through the companion object, which acts as a function from
 * Analytics to a new TransactionAnalyticsReporterImpl, and then pass it each pair of previous and
 * new transaction states. The rest is string constants for event parts, keys and action names.
 * Extension functions turn entry modes, failure reasons, card types, update errors and gratuity
 * errors into the strings sent with events.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError

internal interface TransactionAnalyticsReporter {
    /**
     * The previous state is nullable, while the new state is always given.
     */
    fun report(old: Transaction.State?, new: Transaction.State)

    /**
     * The companion implements the function type by delegating to the lambda, so
     * TransactionAnalyticsReporter(analytics) compiles as a call on the companion and returns a
     * fresh TransactionAnalyticsReporterImpl each time.
     */
    companion object : (Analytics) -> TransactionAnalyticsReporter by { analytics ->
        TransactionAnalyticsReporterImpl(analytics)
    }
}

/**
 * Keys related to all payments, such as identifying a payment
 */
private const val KEY_PAYMENT_REFERENCE = "reference"
private const val KEY_PAYMENT_LOCAL_ID = "paymentSessionId"
private const val KEY_PAYMENT_REMOTE_ID = "paymentUuid"
private const val KEY_PAYMENT_TOTAL_AMOUNT = "totalAmount"

/**
 * Additional keys for starting Reader Payment actions
 */
private const val KEY_PAYMENT_AMOUNT = "amount"

/**
 * Event Part: Domain
 */
private const val DOMAIN = "Payments"

/**
 * Event Part: Subdomain
 */
private const val SUBDOMAIN = "Card"

/**
 * Event Part Values: Page Part
 */
private const val PAGE_BACKGROUND = "Background"
/**
 * PAGE_CARD has the same value, "Card", as SUBDOMAIN.
 */
private const val PAGE_CARD = "Card"
private const val PAGE_READER = "Reader"

/**
 * General Keys used for both Card and Reader contexts.
 */
private const val KEY_CAN_BYPASS = "canBypass"
/**
 * KEY_ERROR, KEY_GRATUITY_ERROR and KEY_UPDATE_ERROR all hold "error", so the three names produce
 * the same key.
 */
private const val KEY_ERROR = "error"
private const val KEY_FAILURE_REASON = "reason"
private const val KEY_CVM = "cvm"
private const val KEY_TIPPING_AMOUNT = "tippingAmount"
private const val KEY_INSTALLMENTS = "installments"
private const val KEY_INSTALLMENTS_ACCOUNT_TYPE = "type"
/**
 * The payment method is sent under the key entryMode, not under a key that matches the constant's
 * name.
 */
private const val KEY_PAYMENT_METHOD = "entryMode"
private const val KEY_GRATUITY_ERROR = "error"
private const val KEY_UPDATE_ERROR = "error"

/**
 * Keys used in Card contexts
 */
private const val KEY_READER_IDENTIFIER = "readerType"
/**
 * Reader identity, reader version and SDK version keys for card-context events.
 */
private const val KEY_READER_SERIAL_NUMBER = "serialNumber"
private const val KEY_READER_SOFTWARE_VERSION = "readerVersion"
private const val KEY_SDK_VERSION = "sdkVersion"

/**
 * Event Values used for all Reader Payment actions
 */
internal fun CardEntryMode.toEntryDescription() = when (this) {
    // The when has no else branch and is the function's value, so the compiler demands a branch
    // for each entry mode. The strings equal ENTRY_MODE_CONTACTLESS, ENTRY_MODE_EMV and
    // ENTRY_MODE_MAGSTRIPE below, but are written out here.
    CardEntryMode.Contactless -> "CONTACTLESS_EMV"
    CardEntryMode.Chip -> "EMV"
    CardEntryMode.Magstripe -> "MAGSTRIPE"
}

/**
 * Unlike the other mappers this one is public. Each subclass maps to a fixed string that ignores
 * any data the reason carries. Because the when is exhaustive without else, a new failure reason
 * needs a branch here before the code compiles.
 */
fun TransactionFailureReason.toReasonDescription() = when (this) {
    is TransactionFailureReason.AboveMaximum -> "AboveMaximum"
    is TransactionFailureReason.BelowMinimum -> "BelowMinimum"
    is TransactionFailureReason.CanceledByBackend -> "CanceledByBackend"
    is TransactionFailureReason.CanceledByReader -> "CanceledByReader"
    is TransactionFailureReason.CanceledByUser -> "CanceledByUser"
    is TransactionFailureReason.CantFetchDescriptors -> "CantFetchDescriptors"
    is TransactionFailureReason.AuthRequired -> "AuthRequired"
    is TransactionFailureReason.CurrencyNotSupported -> "CurrencyNotSupported"
    is TransactionFailureReason.BackendError -> "BackendError"
    is TransactionFailureReason.EmptyCardEvent -> "EmptyCardEvent"
    is TransactionFailureReason.EmptyConfiguration -> "EmptyConfiguration"
    is TransactionFailureReason.EmptyContext -> "EmptyContext"
    is TransactionFailureReason.EmptyPayload -> "EmptyPayload"
    is TransactionFailureReason.EmptyResponse -> "EmptyResponse"
    is TransactionFailureReason.GratuityCanceledByReader -> "GratuityCanceledByReader"
    is TransactionFailureReason.GratuityError -> "GratuityError"
    is TransactionFailureReason.GratuityTimeout -> "GratuityTimeout"
    is TransactionFailureReason.InitializationFailed -> "InitializationFailed"
    is TransactionFailureReason.InvalidArguments -> "InvalidArguments"
    is TransactionFailureReason.InstallmentsTimeout -> "InstalmentsTimeout"
    is TransactionFailureReason.InvalidSwipeData -> "InvalidSwipeData"
    is TransactionFailureReason.NetworkError -> "NetworkError"
    is TransactionFailureReason.NoCaptureGratuityCommand -> "NoCaptureGratuityCommand"
    is TransactionFailureReason.NoInitTransactionCommand -> "NoInitTransactionCommand"
    is TransactionFailureReason.PaymentMethodNotSupported -> "PaymentMethodNotSupported"
    is TransactionFailureReason.PinEntranceCanceled -> "PinEntranceCanceled"
    is TransactionFailureReason.ReaderDisconnected -> "ReaderDisconnected"
    is TransactionFailureReason.EmptyMinimumAmount -> "EmptyMinimumAmount"
    is TransactionFailureReason.RequireBankVerification -> "RequireBankVerification"
    is TransactionFailureReason.SignatureCanceled -> "SignatureCanceled"
    is TransactionFailureReason.SignatureTimeout -> "SignatureTimeout"
    is TransactionFailureReason.UnsupportedConversation -> "UnsupportedConversation"
    is TransactionFailureReason.OutdatedSoftware -> "OutdatedSoftware"
}

/**
 * The values come from the CARD_TYPE_* constants declared further down; top-level const vals are
 * compile-time constants, so their position in the file does not matter.
 */
internal fun CardType.toDescription() = when (this) {
    CardType.Debit -> CARD_TYPE_DEBIT
    CardType.Credit -> CARD_TYPE_CREDIT
    CardType.Any -> CARD_TYPE_ANY
}

/**
 * Each error maps to its own name as a string; as with the other mappers, a new error value needs
 * a branch here.
 */
internal fun UpdateReaderError.toDescription() = when (this) {
    UpdateReaderError.EmptyDescriptor -> "EmptyDescriptor"
    UpdateReaderError.EmptyResponse -> "EmptyResponse"
    UpdateReaderError.BackendError -> "BackendError"
    UpdateReaderError.EmptyContext -> "EmptyContext"
    UpdateReaderError.EmptyPayload -> "EmptyPayload"
    UpdateReaderError.EmptyCommands -> "EmptyCommands"
    UpdateReaderError.UnsupportedConversation -> "UnsupportedConversation"
    UpdateReaderError.NetworkError -> "NetworkError"
    UpdateReaderError.AuthRequired -> "AuthRequired"
}

/**
 * The when lists TooLow and TooHigh with no else, so these are the only two gratuity errors.
 */
internal fun GratuityValueError.toErrorDescription() = when (this) {
    is GratuityValueError.TooLow -> "TooLow"
    is GratuityValueError.TooHigh -> "TooHigh"
}

/**
 * Event Part Values: Card Entry Modes
 */
private const val ENTRY_MODE_EMV = "EMV"
/**
 * These entry-mode constants repeat the literals returned by toEntryDescription, which does not
 * refer to them.
 */
private const val ENTRY_MODE_MAGSTRIPE = "MAGSTRIPE"
private const val ENTRY_MODE_CONTACTLESS = "CONTACTLESS_EMV"

/**
 * Event Action Values: CardType
 */
private const val CARD_TYPE_DEBIT = "debit"
private const val CARD_TYPE_CREDIT = "credit"
private const val CARD_TYPE_ANY = "any"

/**
 * Action names for views of the reader power, connection, reboot and update screens.
 */
private const val ACTION_VIEWED_POWER_ON_READER = "ViewedPowerOnReader"
private const val ACTION_VIEWED_CONNECT_READER = "ViewedConnectReader"
private const val ACTION_VIEWED_CONNECTING_TO_READER = "ViewedConnectingToReader"
private const val ACTION_VIEWED_READER_REBOOTING = "ViewedReaderRebooting"
private const val ACTION_VIEWED_READER_UPDATING = "ViewedReaderUpdating"
private const val ACTION_VIEWED_UPDATE_FAILED = "ViewedReaderUpdateFailed"

/**
 * Event Action Values: Card Event Actions
 */
private const val ACTION_ABORTED_PAYMENT = "AbortedPayment"
/**
 * Viewed actions for steps of the card payment flow, from gratuity and installments to PIN entry
 * and card presentation or removal.
 */
private const val ACTION_VIEWED_GRATUITY_ERROR = "ViewedRequestGratuityError"
private const val ACTION_VIEWED_REQUEST_GRATUITY = "ViewedRequestGratuity"
private const val ACTION_VIEWED_INSTALLMENTS = "ViewedInstallments"
private const val ACTION_VIEWED_PIN_ENTRY = "ViewedPinEntry"
private const val ACTION_VIEWED_PRESENT_CARD = "ViewedPresentCard"
private const val ACTION_VIEWED_REMOVE_CARD = "ViewedRemoveCard"
private const val ACTION_VIEWED_INITIALIZING_PAYMENT = "ViewedInitializingTransaction"
private const val ACTION_VIEWED_PAYMENT_STARTING = "ViewedPaymentStarting"

private const val ACTION_VIEWED_AUTHORIZING = "ViewedAuthorzing"
private const val ACTION_COMPLETED_AUTHORIZING = "CompletedAuthorizing"
private const val ACTION_VIEWED_SIGNATURE = "ViewedSignature"

private const val ACTION_AMOUNT_ABOVE_MAXIMUM = "AmountAboveMaximum"
private const val ACTION_AMOUNT_BELOW_MINIMUM = "AmountBelowMinimum"

/**
 * Actions for user input and progress events: waking the reader, cancelling, signature
 * confirmation and upload, PIN keypad clicks and the installment choice.
 */
private const val ACTION_STARTED_WAKING_UP_READER = "StartedWakingUpReader"
private const val ACTION_CANCELLED_BY_USER = "CancelledByUser"
private const val ACTION_CANCELLED_SIGNATURE = "CancelledSignature"
private const val ACTION_CLICKED_CONFIRM_SIGNATURE = "ClickedConfirmSignature"
private const val ACTION_CLICKED_PIN_CONFIRM = "ClickedPinConfirm"
private const val ACTION_CLICKED_PIN_CLEAR = "ClickedPinClear"
private const val ACTION_CLICKED_PIN_DIGIT = "ClickedPinDigit"
private const val ACTION_CLICKED_INSTALLMENTS = "ClickedInstallments"
private const val ACTION_STARTED_UPLOADING_SIGNATURE = "StartedUploadingSignature"

/**
 * Actions for the end of the card flow: finalizing the payment, presenting and removing the card,
 * and bypassing the PIN.
 */
private const val ACTION_FINALIZED_PAYMENT = "FinalizedPayment"
private const val ACTION_PRESENTED_CARD = "PresentedCard"
private const val ACTION_REMOVED_CARD = "RemovedCard"
private const val ACTION_PIN_BYPASSED_PIN = "BypassedPin"
