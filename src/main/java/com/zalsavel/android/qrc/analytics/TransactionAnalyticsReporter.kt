package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason

/**
 * One method per transaction analytics action.
 */
interface TransactionAnalyticsReporter {

    fun reportAboveMaximum()

    fun reportBelowMinimum()

    fun reportCancelledByBuyer()

    fun reportCancelledByMerchant()

    fun reportFetchPaymentInfoFailed(reason: QrcTransactionFailureReason)

    /**
     * A null type is reported as "N/A".
     */
    fun reportFetchPaymentInfoSucceed(type: String?)

    fun reportInfoScreenClosed()

    fun reportInfoScreenOpen()

    fun reportInitTransaction()

    fun reportInitTransactionFailed(reason: QrcTransactionFailureReason)

    fun reportInitWebSocketFailed(reason: QrcTransactionFailureReason)

    fun reportNoLocationAvailable()

    fun reportPaymentConfirmed()

    fun reportQrCodeGenerated()

    fun reportQrCodeGenerationFailed()

    fun reportQrCodeScanned()

    fun reportWebSocketCompleted()

    /**
     * A null error leaves the error type out of the event.
     */
    fun reportWebSocketError(webSocketError: String? = null)

    fun reportWebSocketTimeout()

    companion object
}
