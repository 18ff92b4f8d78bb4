/*
 * Reuses the Venmo QR code payment activity but turns its completed, cancelled and failed outcomes
 * into PayPal payment result parcelables.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Parcelable
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.venmo.ui.payment.VenmoQrcPaymentActivity

internal class VenmoPayPalQrcPaymentActivity :
    VenmoQrcPaymentActivity() {
    override fun onCreateResultCompleted(payment: QrcPayment): Parcelable {
        return PayPalQrcPaymentResult.Completed(payment.toPayPalQrcPayment(reference.orEmpty()))
    }

    override fun onCreateResultCancelled(): Parcelable {
        return PayPalQrcPaymentResult.Canceled()
    }

    override fun onCreateResultFailed(reason: QrcTransactionFailureReason): Parcelable {
        // Cancellation by buyer or merchant counts as Canceled, not Failed, so CancelledByBuyer
        // gives Canceled(). Every other reason becomes Failed with its PayPal-mapped failure
        // reason.
        return when (reason) {
            QrcTransactionFailureReason.CancelledByBuyer,
            QrcTransactionFailureReason.CancelledByMerchant -> PayPalQrcPaymentResult.Canceled()
            else -> PayPalQrcPaymentResult.Failed(reason.toPayPalQrcPaymentFailureReason())
        }
    }
}
