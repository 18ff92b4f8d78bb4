/*
 * Sends one analytics event, tagged with the scanner id and an SDK version string, each time a
 * scanner enters BarcodeScanned.
 */
package com.zalsavel.payments.android.peripherals.barcode

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp

import org.json.JSONObject

class BarcodeScannerAnalyticsReporterImpl(
    private val id: String,
    private val analytics: Analytics
) : BarcodeScannerAnalyticsReporter {
    override fun report(old: BarcodeScanner.State, state: BarcodeScanner.State) {
        // Only the step into BarcodeScanned counts. BarcodeScanned to BarcodeScanned is skipped,
        // so back-to-back scans with no other state between them report once.
        if (old !is BarcodeScanner.State.BarcodeScanned &&
            state is BarcodeScanner.State.BarcodeScanned
        ) {
            analytics.dispatch(
                Gdp.Event(
                    "Peripherals",
                    "BarcodeScanner",
                    "Background",
                    "Scanned",
                    JSONObject().apply {
                        put("scannerId", id)
                        put("sdkVersion", "1.30.1")
                    }
                )
            )
        }
    }
}
