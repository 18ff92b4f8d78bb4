/*
 * Reports reader-connection analytics from changes in ReaderSettings state. Reports are tagged
 * with the settings' UUID as a string.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import java.util.UUID

internal interface ReaderConnectorAnalyticsReporter {
    fun report(old: ReaderSettings.State?, new: ReaderSettings.State?)
    companion object {
        // The operator form lets callers write ReaderConnectorAnalyticsReporter(id, analytics).
        operator fun invoke(id: UUID, analytics: Analytics): ReaderConnectorAnalyticsReporter {
            // These capabilities are fixed, not read from the reader, and every report identifies
            // states with them.
            val capabilities = ReaderCapabilities(hasMagstripe = true, hasContactless = true, hasGratuitySupport = true, isIntegratedReader = false, hasBarcodeScanner = false)
            return ReaderConnectorAnalyticsReporterImpl(
                id.toString(),
                { it.identifier(capabilities) },
                analytics
            )
        }
    }
}
