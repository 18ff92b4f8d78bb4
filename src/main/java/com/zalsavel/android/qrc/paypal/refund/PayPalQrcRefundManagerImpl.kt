/*
 * Adapts a QrcRefundManager to the PayPal interface by passing each request straight to the
 * delegate. Before passing them on, it wraps the caller's callbacks. Success wrappers convert the
 * delegate's QrcPayment into a PayPalQrcPayment, and failure wrappers map the delegate's reason to
 * its PayPal equivalent. The only state kept is the delegate, and results reach the caller only
 * when the delegate invokes the wrapped callbacks.
 */
package com.zalsavel.android.qrc.paypal.refund

import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPayment
import com.zalsavel.android.qrc.paypal.ui.payment.toPayPalQrcPayment
import com.zalsavel.android.qrc.refund.QrcRefundManager
import com.zalsavel.android.qrc.refund.RefundFailureReason
import com.zalsavel.android.qrc.refund.RefundType
import com.zalsavel.android.qrc.refund.RetrieveFailureReason

internal class PayPalQrcRefundManagerImpl(private val delegate: QrcRefundManager) :
        PayPalQrcRefundManager {

    override fun refundPayment(paymentReference: String,
                               refundReference: String,
                               refundType: RefundType,
                               onSuccess: (PayPalQrcPayment) -> Unit,
                               onFailure: (PayPalQrcRefundFailureReason) -> Unit) {
        // On success, the refund reference (not the payment reference) is the value handed to
        // toPayPalQrcPayment, unlike in retrievePayment.
        delegate.refundPayment(
                paymentReference,
                refundReference,
                refundType, onSuccess.toQrcOnSuccess(refundReference),
                onFailure.toQrcRefundOnFailure()
        )
    }

    /**
     * Here the payment reference is the value handed to toPayPalQrcPayment on success.
     */
    override fun retrievePayment(paymentReference: String,
                                 onSuccess: (PayPalQrcPayment) -> Unit,
                                 onFailure: (PayPalQrcRetrieveFailureReason) -> Unit) =
            delegate.retrievePayment(
                    paymentReference,
                    onSuccess.toQrcOnSuccess(paymentReference),
                    onFailure.toQrcRetrieveOnFailure()
            )

    /**
     * Builds a lambda of the delegate's success type that captures the reference when it is built
     * and converts each payment before calling the original callback.
     */
    private fun ((PayPalQrcPayment) -> Unit).toQrcOnSuccess(reference: String) =
            { qrcPayment: QrcPayment -> this.invoke(qrcPayment.toPayPalQrcPayment(reference)) }

    /**
     * Each RefundFailureReason subtype maps to a new PayPal reason of the same name through the
     * exhaustive when in toPayPalQrcRefundFailureReason.
     */
    private fun ((PayPalQrcRefundFailureReason) -> Unit).toQrcRefundOnFailure() =
            { refundFailureReason: RefundFailureReason -> this.invoke(refundFailureReason.toPayPalQrcRefundFailureReason()) }

    /**
     * This is the same wrapping applied to retrieval failures, which keeps the retrieve and refund
     * reason types separate.
     */
    private fun ((PayPalQrcRetrieveFailureReason) -> Unit).toQrcRetrieveOnFailure() =
            { retrieveFailureReason: RetrieveFailureReason -> this.invoke(retrieveFailureReason.toPayPalQrcRetrieveFailureReason()) }

}
