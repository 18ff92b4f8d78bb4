/*
 * Refunds a QRC payment as two chained asynchronous service calls. The first call looks the
 * payment up by its reference. The second refunds it by the payment's uuid, using either its full
 * amount or a given partial amount. Each call gets a new service from the factory: the retrieval
 * service is built with the payment reference and the refund service with the refund reference.
 * Results arrive only through the callbacks. A transport Failure becomes NetworkError, and a
 * service-level Failed result passes its own reason through.
 */
package com.zalsavel.android.qrc.refund

import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.network.QrcRefundPaymentResult
import com.zalsavel.android.qrc.network.QrcRetrievePaymentResult
import com.zalsavel.android.qrc.network.QrcService
import com.zalsavel.android.qrc.network.toRefundFailureReason
import com.zalsavel.android.sdk.core.auth.AuthenticationManager

internal class QrcRefundManagerImpl(
    private val authenticationManager: AuthenticationManager,
    private val serviceFactory: (reference: String) -> QrcService
) : QrcRefundManager {

    override fun refundPayment(
        paymentReference: String,
        refundReference: String,
        refundType: RefundType,
        onSuccess: (payment: QrcPayment) -> Unit,
        onFailure: (reason: RefundFailureReason) -> Unit
    ) {
        // Every refund starts with a lookup, so a missing login or a failed retrieval ends the
        // refund here through the retrieval failure path.
        retrievePayment(paymentReference, {
            // A separate service is built here, so the refund request is tied to the refund
            // reference rather than the payment reference.
            val service = serviceFactory(refundReference)

            val paymentUuid = it.uuid
            // For example, Full on a payment of 1500 sends 1500, while Partial with amount 500
            // sends 500 whatever the payment's amount.
            val amount = when (refundType) {
                is RefundType.Full -> it.amount
                is RefundType.Partial -> refundType.amount
            }

            refundPaymentInternal(service, paymentUuid, amount, onSuccess, onFailure)
        }, {
            // A retrieval failure is reported with its own reason (not found, network error...).
            onFailure(it.toRefundFailureReason())
        })
    }

    private fun refundPaymentInternal(
        service: QrcService,
        paymentUuid: String,
        amount: Long,
        onSuccess: (payment: QrcPayment) -> Unit,
        onFailure: (reason: RefundFailureReason) -> Unit
    ) {
        // A Success carrying Completed calls onSuccess and one carrying Failed calls onFailure
        // with the service's reason. A Failure is collapsed into a generic NetworkError.
        service.refundPaymentByReference(paymentUuid, amount) { result ->
            if (result is Success) {
                when (val qrcResult = result.value) {
                    is QrcRefundPaymentResult.Completed -> onSuccess(qrcResult.payment)
                    is QrcRefundPaymentResult.Failed ->
                        onFailure(qrcResult.reason)
                }
            }

            if (result is Failure) {
                onFailure(RefundFailureReason.NetworkError())
            }
        }
    }

    override fun retrievePayment(
        paymentReference: String,
        onSuccess: (payment: QrcPayment) -> Unit,
        onFailure: (reason: RetrieveFailureReason) -> Unit
    ) {
        // The login check runs before any service is built, and when it fails the callback fires
        // synchronously without any network call.
        if (!authenticationManager.isLoggedIn()) {
            onFailure(RetrieveFailureReason.NotAuthenticated())
            return
        }
        val service = serviceFactory(paymentReference)

        retrievePaymentInternal(service, paymentReference, onSuccess, onFailure)
    }

    private fun retrievePaymentInternal(
        service: QrcService,
        paymentReference: String,
        onSuccess: (payment: QrcPayment) -> Unit,
        onFailure: (reason: RetrieveFailureReason) -> Unit
    ) {
        // Uses the same result mapping as the refund call, but with the retrieval result and
        // reason types.
        service.retrievePaymentByReference(paymentReference) { result ->
            if (result is Success) {
                when (val qrcResult = result.value) {
                    is QrcRetrievePaymentResult.Completed -> onSuccess(qrcResult.payment)
                    is QrcRetrievePaymentResult.Failed ->
                        onFailure(qrcResult.reason)
                }
            }

            if (result is Failure) {
                onFailure(RetrieveFailureReason.NetworkError())
            }
        }
    }
}
