@file:JvmName("PayPalQrcRefundFailureReasonKt")

package com.zalsavel.android.qrc.paypal.refund

import com.zalsavel.android.qrc.refund.RefundFailureReason

/**
 * Convert the given [RefundFailureReason] to its public PayPal equivalent.
 * @receiver the [RefundFailureReason] to be converted
 * @return the PayPal [PayPalQrcRefundFailureReason] equivalent
 */
internal fun RefundFailureReason.toPayPalQrcRefundFailureReason(): PayPalQrcRefundFailureReason =
        when (this) {
            is RefundFailureReason.NotAuthenticated -> PayPalQrcRefundFailureReason.NotAuthenticated()
            is RefundFailureReason.NotAuthorized -> PayPalQrcRefundFailureReason.NotAuthorized()
            is RefundFailureReason.AlreadyRefunded -> PayPalQrcRefundFailureReason.AlreadyRefunded()
            is RefundFailureReason.NotFound -> PayPalQrcRefundFailureReason.NotFound()
            is RefundFailureReason.AmountTooHigh -> PayPalQrcRefundFailureReason.AmountTooHigh()
            is RefundFailureReason.PartialRefundNotSupported -> PayPalQrcRefundFailureReason.PartialRefundNotSupported()
            is RefundFailureReason.InsufficientFunds -> PayPalQrcRefundFailureReason.InsufficientFunds()
            is RefundFailureReason.RefundExpired -> PayPalQrcRefundFailureReason.RefundExpired()
            is RefundFailureReason.TechnicalError -> PayPalQrcRefundFailureReason.TechnicalError()
            is RefundFailureReason.NetworkError -> PayPalQrcRefundFailureReason.NetworkError()
            is RefundFailureReason.Failed -> PayPalQrcRefundFailureReason.Failed()
        }
