/*
 * Builds QrcTransactionInternalImpl instances and maps socket error types to transaction failure
 * reasons. The first factory derives an HTTP client, a QrcService and a socket-creating lambda
 * from the transaction info. The second factory takes a ready service, socket and state factory
 * and passes them straight through.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsAdapter
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.network.QrcService
import com.zalsavel.android.qrc.network.QrcSocket
import com.zalsavel.android.qrc.network.ReferenceInterceptor
import com.zalsavel.android.qrc.network.create
import com.zalsavel.android.sdk.core.payment.PaymentTypeValidator
import com.zalsavel.payments.android.core.LocationInfo
import okhttp3.OkHttpClient

internal fun QrcTransactionInternal.Companion.create(
    qrcPaymentType: QrcPaymentType,
    info: QrcTransactionInfoInternal,
    validator: PaymentTypeValidator,
    okHttpClient: OkHttpClient,
    locationInfo: LocationInfo,
    reporterAdapter: TransactionAnalyticsAdapter,
    eventsLoop: EventsLoop,
    log: Log
): QrcTransactionInternal {
    val reference = info.reference
    // OkHttp's newBuilder leaves the passed-in client unchanged. When a reference is present, only
    // this derived copy adds the ReferenceInterceptor, and both the service and the socket use it.
    val okHttp = if (reference != null) {
        okHttpClient.newBuilder().addInterceptor(ReferenceInterceptor(reference)).build()
    } else {
        okHttpClient
    }
    val qrcService = QrcService.create(qrcPaymentType, info.id, okHttp, log)
    // The socket is passed as a lambda, so no socket exists until the implementation calls it, and
    // each call creates a new socket.
    return QrcTransactionInternalImpl(info, validator, qrcService, { QrcSocket.create(info.id, okHttp, eventsLoop, log) }, locationInfo, reporterAdapter, eventsLoop, log)
}

/**
 * Only Timeout and Cancelled get their own reasons: Cancelled becomes CancelledByBuyer. The other
 * five error types all become TechnicalError.
 */
internal fun QrcSocket.ErrorType.toFailureReason(): QrcTransactionFailureReason {

    return when (this) {
        is QrcSocket.ErrorType.Unknown -> QrcTransactionFailureReason.TechnicalError
        is QrcSocket.ErrorType.CaptureIssue -> QrcTransactionFailureReason.TechnicalError
        is QrcSocket.ErrorType.IllegalState -> QrcTransactionFailureReason.TechnicalError
        is QrcSocket.ErrorType.FailedToHandle -> QrcTransactionFailureReason.TechnicalError
        is QrcSocket.ErrorType.Timeout -> QrcTransactionFailureReason.Timeout
        is QrcSocket.ErrorType.Cancelled -> QrcTransactionFailureReason.CancelledByBuyer
        is QrcSocket.ErrorType.Failed -> QrcTransactionFailureReason.TechnicalError
    }
}

internal fun QrcTransactionInternal.Companion.create(
    info: QrcTransactionInfoInternal,
    validator: PaymentTypeValidator,
    service: QrcService,
    socket: QrcSocket,
    stateFactory: (onStateChanged: (QrcTransactionInternal.State, QrcTransactionInternal.State) -> Unit) -> MutableState<QrcTransactionInternal.State>,
    locationInfo: LocationInfo,
    eventsLoop: EventsLoop,
    log: Log,
    analytics: TransactionAnalyticsAdapter
): QrcTransactionInternal {
    // The lambda returns the same socket instance on every call. Note that analytics is the last
    // parameter here but comes before eventsLoop in the constructor call.
    return QrcTransactionInternalImpl(info, validator, service, { socket }, locationInfo, analytics, eventsLoop, log, stateFactory)
}
