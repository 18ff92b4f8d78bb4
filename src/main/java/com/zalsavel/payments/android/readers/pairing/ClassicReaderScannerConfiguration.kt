/*
 * Scan configuration for classic Bluetooth readers, with no service filter. Results are matched by
 * name prefix and device class, and every result is treated as powered on.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.ScannerType
import com.zalsavel.payments.android.readers.core.ReaderModel

internal class ClassicReaderScannerConfiguration(
    override val readerModel: ReaderModel,
    private val bluetoothClass: Int
) : ReaderScannerConfiguration {
    override val scannerSettings: ScannerSettings =
        ScannerSettings.Builder(ScannerType.Classic).build()

    /**
     * Both checks must pass. A result with a null name or a null class is rejected.
     */
    override fun isDesiredModel(scanResult: ScanResult): Boolean =
        scanResult.name?.startsWith("zalsaVel") == true
            && scanResult.bluetoothClass?.deviceClass == bluetoothClass

    override fun isPowerOn(scanResult: ScanResult): Boolean = true
}
