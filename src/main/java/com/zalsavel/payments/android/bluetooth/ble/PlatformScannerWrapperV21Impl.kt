/*
 * Starts and stops a Bluetooth LE scan on the default adapter. start returns false when there is
 * no adapter, when it is off, or when it has no LE scanner. A given filter reaches the platform
 * only when the adapter supports offloaded filtering; otherwise the scan runs unfiltered. stop
 * identifies the scan by the same callback that was passed to start.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.bluetooth

internal class PlatformScannerWrapperV21Impl: PlatformScannerWrapperV21 {

    override fun start(filter: ScanFilter?, settings: ScanSettings, callback: ScanCallback): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return false
        if (!adapter.isEnabled) return false

        var filters: List<ScanFilter>? = null

        // Without offloaded filtering support, filters stays null even when a filter was given, so
        // the platform scan is unfiltered.
        if (adapter.isOffloadedFilteringSupported) {
            if (filter == null) {
                Log.bluetooth.w("LE scanner started without filters. It may slowdown scanning")
            } else {
                filters = listOf(filter)
            }
        }

        val scanner = adapter.bluetoothLeScanner ?: return false
        scanner.startScan(filters, settings, callback)
        return true
    }

    override fun stop(callback: ScanCallback) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // When the adapter is missing or disabled, stopping does nothing.
        if (adapter != null && adapter.isEnabled) {
            adapter.bluetoothLeScanner?.stopScan(callback)
        }
    }
}
