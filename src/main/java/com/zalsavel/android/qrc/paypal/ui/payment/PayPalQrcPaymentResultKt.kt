/*
 * Translates generic QR code payment models into their PayPal-facing counterparts. These helpers
 * are internal, so the PayPal layer exposes only its own payment, failure reason and type values.
 */
@file:JvmName("PayPalQrcPaymentResultKt")

package com.zalsavel.android.qrc.paypal.ui.payment

import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.paypal.ui.PayPalQrcType
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason

/**
 * The caller supplies the reference. A null details object yields the same result as a missing
 * transaction id, because orEmpty substitutes a value instead of propagating null.
 */
internal fun QrcPayment.toPayPalQrcPayment(reference: String): PayPalQrcPayment = PayPalQrcPayment(
    type.toPaypalQrcType(),
    amount,
    reference,
    details?.transactionId.orEmpty()
)

/**
 * Only BelowMinimum and AboveMaximum carry their amount across. NotAuthenticated,
 * ProductWithoutDescription and BackendError all collapse into TechnicalError, so callers cannot
 * tell them apart. Both cancellation reasons throw AssertionError, so cancellations must be routed
 * elsewhere before calling this.
 */
internal fun QrcTransactionFailureReason.toPayPalQrcPaymentFailureReason(): PayPalQrcPaymentFailureReason = when (this) {
    is QrcTransactionFailureReason.BelowMinimum -> PayPalQrcPaymentFailureReason.BelowMinimum(amount)
    is QrcTransactionFailureReason.AboveMaximum -> PayPalQrcPaymentFailureReason.AboveMaximum(amount)
    is QrcTransactionFailureReason.NotAuthenticated -> PayPalQrcPaymentFailureReason.TechnicalError()
    is QrcTransactionFailureReason.TechnicalError -> PayPalQrcPaymentFailureReason.TechnicalError()
    is QrcTransactionFailureReason.NetworkError -> PayPalQrcPaymentFailureReason.NetworkError()
    is QrcTransactionFailureReason.Timeout -> PayPalQrcPaymentFailureReason.Timeout()
    is QrcTransactionFailureReason.ActivationNotCompleted -> PayPalQrcPaymentFailureReason.ActivationNotCompleted()
    is QrcTransactionFailureReason.FeatureNotEnabled -> PayPalQrcPaymentFailureReason.FeatureNotEnabled()
    is QrcTransactionFailureReason.ProductWithoutDescription -> PayPalQrcPaymentFailureReason.TechnicalError()
    is QrcTransactionFailureReason.BackendError -> PayPalQrcPaymentFailureReason.TechnicalError()
    is QrcTransactionFailureReason.SellerDataError -> PayPalQrcPaymentFailureReason.SellerDataError()
    is QrcTransactionFailureReason.LocationFetchFailed -> PayPalQrcPaymentFailureReason.LocationFetchFailed()
    is QrcTransactionFailureReason.CancelledByMerchant -> throw AssertionError("Should not happen")
    is QrcTransactionFailureReason.CancelledByBuyer -> throw AssertionError("Should not happen")
}

/**
 * The match ignores case, so "venmo" or "Venmo" gives Venmo. A null receiver, or any other text,
 * falls through to PayPal.
 */
internal fun String?.toPaypalQrcType() = when {
    equals("VENMO", ignoreCase = true) -> PayPalQrcType.Venmo
    else -> PayPalQrcType.PayPal
}
