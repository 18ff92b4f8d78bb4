/*
 * Maps each SDK transaction failure reason onto the UI-level payment result. Cancellations by the
 * user, the reader or the backend become Canceled, as do gratuity, signature and installment
 * timeouts, a cancelled signature or PIN entry, and a gratuity cancelled by the reader. Amount
 * limits, missing authorization, invalid arguments and network errors become their matching
 * FailureReason. Every other reason becomes a TechnicalError carrying a string equal to the
 * reason's simple name.
 */
@file:JvmName("CardPaymentResultKt")

package com.zalsavel.payments.android.ui.payment

import com.zalsavel.payments.android.payment.TransactionFailureReason

/**
 * The when has no else branch, so adding a TransactionFailureReason subtype stops this from
 * compiling until a branch is added. Each call builds new result and reason instances. For
 * example, ReaderDisconnected yields Failed(TechnicalError("ReaderDisconnected")), while
 * SignatureTimeout yields Canceled, so a timed-out signature is reported as a cancel rather than a
 * failure. AuthRequired maps to NotAuthorized and InvalidArguments maps to IllegalArguments, so
 * these names differ between the two types.
 */
fun TransactionFailureReason.toPaymentResult(): CardPaymentResult = when (this) {
    is TransactionFailureReason.AboveMaximum -> CardPaymentResult.Failed(FailureReason.AboveMaximum())
    is TransactionFailureReason.AuthRequired -> CardPaymentResult.Failed(FailureReason.NotAuthorized())
    is TransactionFailureReason.BelowMinimum -> CardPaymentResult.Failed(FailureReason.BelowMinimum())
    is TransactionFailureReason.BackendError -> CardPaymentResult.Failed(FailureReason.TechnicalError("BackendError"))
    is TransactionFailureReason.CanceledByBackend -> CardPaymentResult.Canceled()
    is TransactionFailureReason.CanceledByUser -> CardPaymentResult.Canceled()
    is TransactionFailureReason.CanceledByReader -> CardPaymentResult.Canceled()
    is TransactionFailureReason.CantFetchDescriptors -> CardPaymentResult.Failed(FailureReason.TechnicalError("CantFetchDescriptors"))
    is TransactionFailureReason.CurrencyNotSupported -> CardPaymentResult.Failed(FailureReason.TechnicalError("CurrencyNotSupported"))
    is TransactionFailureReason.EmptyCardEvent -> CardPaymentResult.Failed(FailureReason.TechnicalError("EmptyCardEvent"))
    is TransactionFailureReason.EmptyConfiguration -> CardPaymentResult.Failed(FailureReason.TechnicalError("EmptyConfiguration"))
    is TransactionFailureReason.PinEntranceCanceled -> CardPaymentResult.Canceled()
    is TransactionFailureReason.EmptyContext -> CardPaymentResult.Failed(FailureReason.TechnicalError("EmptyContext"))
    is TransactionFailureReason.EmptyMinimumAmount -> CardPaymentResult.Failed(FailureReason.TechnicalError("EmptyMinimumAmount"))
    is TransactionFailureReason.EmptyPayload -> CardPaymentResult.Failed(FailureReason.TechnicalError("EmptyPayload"))
    is TransactionFailureReason.EmptyResponse -> CardPaymentResult.Failed(FailureReason.TechnicalError("EmptyResponse"))
    is TransactionFailureReason.GratuityError -> CardPaymentResult.Failed(FailureReason.TechnicalError("GratuityError"))
    is TransactionFailureReason.GratuityTimeout -> CardPaymentResult.Canceled()
    is TransactionFailureReason.GratuityCanceledByReader -> CardPaymentResult.Canceled()
    is TransactionFailureReason.InitializationFailed -> CardPaymentResult.Failed(FailureReason.TechnicalError("InitializationFailed"))
    is TransactionFailureReason.InvalidArguments -> CardPaymentResult.Failed(FailureReason.IllegalArguments())
    is TransactionFailureReason.InvalidSwipeData -> CardPaymentResult.Failed(FailureReason.TechnicalError("InvalidSwipeData"))
    is TransactionFailureReason.NetworkError -> CardPaymentResult.Failed(FailureReason.NetworkError())
    is TransactionFailureReason.NoCaptureGratuityCommand -> CardPaymentResult.Failed(FailureReason.TechnicalError("NoCaptureGratuityCommand"))
    is TransactionFailureReason.NoInitTransactionCommand -> CardPaymentResult.Failed(FailureReason.TechnicalError("NoInitTransactionCommand"))
    is TransactionFailureReason.PaymentMethodNotSupported -> CardPaymentResult.Failed(FailureReason.TechnicalError("PaymentMethodNotSupported"))
    is TransactionFailureReason.ReaderDisconnected -> CardPaymentResult.Failed(FailureReason.TechnicalError("ReaderDisconnected"))
    is TransactionFailureReason.RequireBankVerification -> CardPaymentResult.Failed(FailureReason.TechnicalError("RequireBankVerification"))
    is TransactionFailureReason.SignatureCanceled -> CardPaymentResult.Canceled()
    is TransactionFailureReason.SignatureTimeout -> CardPaymentResult.Canceled()
    is TransactionFailureReason.UnsupportedConversation -> CardPaymentResult.Failed(FailureReason.TechnicalError("UnsupportedConversation"))
    is TransactionFailureReason.InstallmentsTimeout -> CardPaymentResult.Canceled()
    is TransactionFailureReason.OutdatedSoftware -> CardPaymentResult.Failed(FailureReason.TechnicalError("OutdatedSoftware"))
}
