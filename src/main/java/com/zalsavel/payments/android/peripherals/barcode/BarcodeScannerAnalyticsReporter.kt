/*
 * Contract for turning scanner state changes (old, new) into analytics, plus a factory that binds
 * a scanner id.
 */
package com.zalsavel.payments.android.peripherals.barcode

import com.zalsavel.payments.android.analytics.Analytics

interface BarcodeScannerAnalyticsReporter {
    fun report(old: BarcodeScanner.State, state: BarcodeScanner.State)

    companion object {
        fun create(id: String, analytics: Analytics): BarcodeScannerAnalyticsReporter =
            BarcodeScannerAnalyticsReporterImpl(id, analytics)
    }
}
