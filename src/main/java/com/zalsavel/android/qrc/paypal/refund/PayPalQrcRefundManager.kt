package com.zalsavel.android.qrc.paypal.refund

import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPayment
import com.zalsavel.android.qrc.refund.RefundType

/**
 * Public entry point for PayPal-styled refunds; obtain an instance through the companion's create
 * extension, which needs the empty companion to exist.
 */
interface PayPalQrcRefundManager {

    /**
     * Declared empty so extension functions such as create can be attached to the interface name.
     */
    companion object

    /**
     * Retrieve a [PayPalQrcPayment] with the given [paymentReference]
     * @param paymentReference the reference of the payment
     * @param onSuccess called when the payment was successfully retrieved
     * @param onFailure called when the payment could not be retrieved
     */
    fun retrievePayment(paymentReference: String,
                        onSuccess: (PayPalQrcPayment) -> Unit,
                        onFailure: (PayPalQrcRetrieveFailureReason) -> Unit)

    /**
     * Execute a refund request for the payment with the given [paymentReference]
     * @param paymentReference the reference of the payment
     * @param refundReference a client-provided reference to the refund
     * @param refundType the type of the refund to be executed
     * @param onSuccess called when the refund execution was successful
     * @param onFailure called when the refund execution was unsuccessful
     */
    fun refundPayment(paymentReference: String,
                      refundReference: String,
                      refundType: RefundType,
                      onSuccess: (PayPalQrcPayment) -> Unit,
                      onFailure: (PayPalQrcRefundFailureReason) -> Unit)
}
