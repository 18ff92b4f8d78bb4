/*
 * Scan configuration for Bluetooth Low Energy readers. The scan is filtered by the given service
 * UUID. Every result that passes that filter is accepted as the desired model, and power state is
 * read from each result's manufacturer data.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.ScannerType
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.vendors.datecs.AdvertData
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderPowerState
import java.util.UUID

internal class BleReaderScannerConfiguration(override val readerModel: ReaderModel, service: UUID) :
    ReaderScannerConfiguration {
    override val scannerSettings: ScannerSettings =
        ScannerSettings.Builder(ScannerType.LowEnergy).service(service).build()

    /**
     * The service filter in scannerSettings is the only model check.
     */
    override fun isDesiredModel(scanResult: ScanResult): Boolean = true

    override fun isPowerOn(scanResult: ScanResult): Boolean {
        // If wrap returns null, the safe call yields null, and the device counts as powered off.
        val data = AdvertData.wrap(scanResult.manufacturerData)
        return data?.powerState == ReaderPowerState.PowerOn
    }
}
