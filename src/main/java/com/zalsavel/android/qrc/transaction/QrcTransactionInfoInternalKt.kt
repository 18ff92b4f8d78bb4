/*
 * Turns a payment type validator result that rejected a payment into the failure reason a Qrc
 * transaction reports.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.sdk.core.payment.PaymentTypeValidator

/**
 * Missing currency or payment-type configuration is reported as NotAuthenticated, missing minimum
 * or maximum amounts as TechnicalError, and the two out-of-range results keep their amount.
 * Calling this on Ok throws AssertionError, so callers must convert only results that are not Ok.
 */
internal fun PaymentTypeValidator.Result.toQrcTransactionFailureReason() =
    when (this) {
        is PaymentTypeValidator.Result.NotAuthenticated -> QrcTransactionFailureReason.NotAuthenticated
        is PaymentTypeValidator.Result.EmptyConfigurationForCurrency -> QrcTransactionFailureReason.NotAuthenticated
        is PaymentTypeValidator.Result.EmptyConfigurationForPaymentType -> QrcTransactionFailureReason.NotAuthenticated
        is PaymentTypeValidator.Result.EmptyMaximumAmount -> QrcTransactionFailureReason.TechnicalError
        is PaymentTypeValidator.Result.EmptyMinimumAmount -> QrcTransactionFailureReason.TechnicalError
        is PaymentTypeValidator.Result.BelowMinimum -> QrcTransactionFailureReason.BelowMinimum(amount)
        is PaymentTypeValidator.Result.AboveMaximum -> QrcTransactionFailureReason.AboveMaximum(amount)
        is PaymentTypeValidator.Result.Ok -> throw AssertionError()
    }
