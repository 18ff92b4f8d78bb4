package com.zalsavel.payments.android.readers.update

import android.content.Context
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.readers.CardReaderState

interface ReaderUpdateAnalyticsReporter {

    companion object {
        operator fun invoke(analytics: Analytics, context: Context): ReaderUpdateAnalyticsReporter =
            ReaderUpdateAnalyticsReporterImpl(analytics, context)
    }

    /**
     * Called with the previous and the new reader state on each change; events are derived from
     * the transition between them.
     */
    fun report(old: CardReaderState, state: CardReaderState)
}
