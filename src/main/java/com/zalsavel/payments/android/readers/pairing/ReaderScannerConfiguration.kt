package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.readers.core.ReaderModel

/**
 * How to scan for one reader model and recognise it in the results.
 */
internal interface ReaderScannerConfiguration {
    /**
     * Results are first filtered by isDesiredModel; isPowerOn is asked separately.
     */
    val readerModel: ReaderModel
    val scannerSettings: ScannerSettings

    fun isDesiredModel(scanResult: ScanResult): Boolean

    fun isPowerOn(scanResult: ScanResult): Boolean
}
