/*
 * Turns each transaction transition, given as old state, new state and the causing action, into
 * reporter and herd calls. Most checks fire only when the state enters a class it was not already
 * in, so a repeated state sends nothing. Failures are reported by reason, then by socket action or
 * phase, then to herd.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.qrc.network.QrcSocket
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.transaction.QrcTransactionInternal

internal class TransactionAnalyticsAdapterImpl(
    private val reporter: TransactionAnalyticsReporter,
    private val herd: HerdAnalyticsReporter
) : TransactionAnalyticsAdapter {

    /**
     * Checks are independent, so one transition can fire several of them. For example, Initial to
     * Completed sends reportInitTransaction, reportPaymentStat, reportFetchPaymentInfoSucceed and
     * reportPaymentCompleted.
     */
    override fun map(old: QrcTransactionInternal.State, state: QrcTransactionInternal.State, action: QrcTransactionInternal.Action) {
        if (old is QrcTransactionInternal.State.Initial && state !is QrcTransactionInternal.State.Initial) {
            reporter.reportInitTransaction()
            herd.reportPaymentStat()
        }
        if (old !is QrcTransactionInternal.State.HasSocket.Scanned && state is QrcTransactionInternal.State.HasSocket.Scanned)
            reporter.reportQrCodeScanned()
        if (old !is QrcTransactionInternal.State.HasSocket.Processed && state is QrcTransactionInternal.State.HasSocket.Processed)
            reporter.reportPaymentConfirmed()
        // Fires on leaving any socket state for FetchingResult, not only on leaving Processed.
        if (old is QrcTransactionInternal.State.HasSocket && state is QrcTransactionInternal.State.FetchingResult)
            reporter.reportWebSocketCompleted()
        if (old !is QrcTransactionInternal.State.Completed && state is QrcTransactionInternal.State.Completed) {
            reporter.reportFetchPaymentInfoSucceed(state.payment.type)
            herd.reportPaymentCompleted()
        }
        if (old !is QrcTransactionInternal.State.Failed && state is QrcTransactionInternal.State.Failed) {
            // Set only when herd has already received reportWebSocketFailed, which keeps
            // reportPaymentFailed from sending a second herd failure for the same transition.
            var reported = false
            when (state.reason) {
                is QrcTransactionFailureReason.Timeout -> reporter.reportWebSocketTimeout()
                is QrcTransactionFailureReason.CancelledByBuyer -> reporter.reportCancelledByBuyer()
                is QrcTransactionFailureReason.CancelledByMerchant -> reporter.reportCancelledByMerchant()
                is QrcTransactionFailureReason.LocationFetchFailed -> reporter.reportNoLocationAvailable()
                is QrcTransactionFailureReason.BelowMinimum -> reporter.reportBelowMinimum()
                is QrcTransactionFailureReason.AboveMaximum -> reporter.reportAboveMaximum()
                else -> {
                    // An Error event reports its message to both herd and reporter. A Closed
                    // action reports a websocket error with no message and leaves reported false.
                    if (old is QrcTransactionInternal.State.HasSocket) {
                        when (action) {
                            is QrcTransactionInternal.Action.SocketStateChanged.Event -> {
                                when (action.event) {
                                    is QrcSocket.EventIn.Error -> {
                                        reported = true
                                        herd.reportWebSocketFailed(action.event.message)
                                        reporter.reportWebSocketError(action.event.message)
                                    }
                                    else -> {}
                                }
                            }
                            else -> {}
                        }
                        when (action) {
                            is QrcTransactionInternal.Action.SocketStateChanged.Closed -> reporter.reportWebSocketError()
                            else -> {}
                        }
                    }
                    // Runs whether or not the socket branch above did; only failures that leave
                    // FetchingResult or FetchingUrl add a phase-specific event.
                    when (old) {
                        is QrcTransactionInternal.State.FetchingResult -> reporter.reportFetchPaymentInfoFailed(state.reason)
                        is QrcTransactionInternal.State.FetchingUrl -> reporter.reportInitTransactionFailed(state.reason)
                        else -> {}
                    }
                }
            }
            // Example: Scanned to Failed(Timeout) sends reportWebSocketTimeout and then
            // reportPaymentFailed. Subscribed to Failed(Timeout) sends only the timeout, because
            // Subscribed is not post-scan.
            if (!reported && old.isPostScan()) {
                herd.reportPaymentFailed(state.reason)
            }
        }
    }
}
