package com.zalsavel.android.qrc.network

import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcCoordinates
import java.util.Currency

/**
 * Every operation is asynchronous and reports through its callback, with a Failure carrying the
 * Throwable instead of throwing to the caller.
 */
interface QrcService {

    fun activateOrganization(
        coordinates: QrcCoordinates,
        callback: (Result<QrcActivateOrganizationResult, Throwable>) -> Unit
    )

    fun cancelInStoreSession(
        id: String,
        callback: (Result<QrcCancelInStoreSessionResult, Throwable>) -> Unit
    )

    fun checkActivation(
        ack: String,
        callback: (Result<QrcCheckActivationResult, Throwable>) -> Unit
    )

    /**
     * Coordinates may be null here, unlike activateOrganization, so a session can be created
     * without a location.
     */
    fun createInStoreSession(
        checkout: QrcCheckout,
        coordinates: QrcCoordinates?,
        currency: Currency,
        callback: (Result<QrcCreateInStoreSessionResult, Throwable>) -> Unit
    )

    fun getActivationState(
        organization: String,
        callback: (Result<QrcActivationStateResult, Throwable>) -> Unit
    )

    fun getInStoreSessionResult(
        ack: String,
        callback: (Result<QrcGetInStoreSessionResult, Throwable>) -> Unit
    )

    /**
     * The amount is sent as given, with no range check on this side.
     */
    fun refundPaymentByReference(
        paymentUuid: String,
        amount: Long,
        callback: (Result<QrcRefundPaymentResult, Throwable>) -> Unit
    )

    fun retrievePaymentByReference(
        reference: String,
        callback: (Result<QrcRetrievePaymentResult, Throwable>) -> Unit
    )


    /**
     * Empty companion object, so extension functions can be declared on QrcService.Companion.
     */
    companion object
}
