/*
 * Builds platform scan settings and turns library ScannerSettings into a platform scan filter.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid

import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.bluetooth.ScannerSettings

private const val SCANNER_STOP_DELAY = 800L
private const val SCANNER_STATE_STOPPED = 0
private const val SCANNER_STATE_STOPPING = 1
private const val SCANNER_STATE_WORKING = 2

fun createScanSettings(platformInfo: PlatformInfo): android.bluetooth.le.ScanSettings {
    val scanSettings = ScanSettings.Builder()
    scanSettings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)

    // Aggressive match mode is set only from Marshmallow onward; older versions get only the
    // low-latency scan mode.
    if (platformInfo.isVersionAtLeast(AndroidVersion.Marshmallow)) {
        scanSettings.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
    }

    return scanSettings.build()
}

internal fun ScannerSettings.toScanFilter(): ScanFilter? {
    // With neither a service nor an address there is nothing to filter on, so null is returned,
    // which the scanner wrapper runs as an unfiltered scan.
    if (service == null && address == null) return null

    // When only one of service and address is set, the other setter receives null.
    return ScanFilter.Builder()
            .setServiceUuid(service?.let { ParcelUuid(it) })
            .setDeviceAddress(address)
            .build()
}
