/*
 * Declares payment timing events: a start mark, then completion, failure or websocket failure.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason

interface HerdAnalyticsReporter {
    fun reportPaymentCompleted()
    fun reportPaymentFailed(reason: QrcTransactionFailureReason)
    fun reportPaymentStat()
    fun reportWebSocketFailed(reason: String?)

    companion object
}
