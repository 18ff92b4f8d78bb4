/*
 * Times a payment for Herd analytics. reportPaymentStat records the wall-clock start, and each
 * outcome method dispatches an event that carries that start, the current time and a result.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Herd

internal class HerdAnalyticsReporterImpl(
        variant: String,
        private val analytics: Analytics,
        private val clock: PlatformClock,
) : HerdAnalyticsReporter {

    private val type = Herd.Type.PayPalQrc(variant)
    /**
     * Stays null until reportPaymentStat runs, and every outcome method returns early while it is
     * null, so outcomes reported before the start are dropped. It is never reset, so later
     * outcomes reuse the same start.
     */
    private var started: Long? = null

    override fun reportPaymentCompleted() {
        analytics.dispatch(Herd.Event(type, started ?: return, clock.currentWallTime, Herd.Result.Success))
    }

    override fun reportPaymentFailed(reason: QrcTransactionFailureReason) {
        analytics.dispatch(Herd.Event(type, started ?: return, clock.currentWallTime, Herd.Result.Failure(reason.toDescription())))
    }

    override fun reportPaymentStat() {
        started = clock.currentWallTime
    }

    override fun reportWebSocketFailed(reason: String?) {
        // A null reason prints as the text null, which gives websocketError<null>.
        analytics.dispatch(Herd.Event(type, started ?: return, clock.currentWallTime, Herd.Result.Failure("websocketError<$reason>")))
    }
}
