package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.analytics.Analytics

internal interface TransactionAnalyticsReporter {
    fun report(old: Transaction.State?, new: Transaction.State)

    /**
     * The companion is callable, so TransactionAnalyticsReporter(analytics) builds the
     * implementation.
     */
    companion object : (Analytics) -> TransactionAnalyticsReporter by { analytics ->
        TransactionAnalyticsReporterImpl(analytics)
    }
}
