package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

/**
 * The platform's low-energy scanner.
 */
internal interface PlatformScannerWrapperV21 {
    fun start(filter: ScanFilter?, settings: ScanSettings, callback: ScanCallback): Boolean

    fun stop(callback: ScanCallback)
}
