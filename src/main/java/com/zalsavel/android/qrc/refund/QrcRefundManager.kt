package com.zalsavel.android.qrc.refund

import com.zalsavel.android.qrc.model.QrcPayment

/**
 * Manage and refund QRC payments
 */
interface QrcRefundManager {

    /**
     * Refunds a qrc payment.
     * This method will retrieves a payment by its [paymentReference] and if the payment exist, it refunds it
     * using the [refundReference].
     *
     * @param paymentReference Reference of the QRC payment to refund
     * @param refundReference Reference of the refund payment
     * @param refundType Type of the refund
     * @param onSuccess Callback called when the refund is a success
     * @param onFailure Callback called when the refund fail
     * @see QrcPayment
     * @see RefundFailureReason
     */
    fun refundPayment(
        paymentReference: String,
        refundReference: String,
        refundType: RefundType,
        onSuccess: (payment: QrcPayment) -> Unit,
        onFailure: (reason: RefundFailureReason) -> Unit
    )

    /**
     * Retrieve a QRC payment by its reference.
     *
     * @param paymentReference Reference of the payment
     * @param onSuccess Callback called when the payment is retrieved successfully
     * @param onFailure Callback called when the retrieval of the payment fail
     * @see QrcPayment
     * @see RetrieveFailureReason
     */
    fun retrievePayment(
        paymentReference: String,
        onSuccess: (payment: QrcPayment) -> Unit,
        onFailure: (reason: RetrieveFailureReason) -> Unit
    )

    /**
     * Empty companion so that factory functions such as create can be added as extensions.
     */
    companion object
}
