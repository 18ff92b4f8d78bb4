/*
 * Drives the Android LE scanner for BleScanner through a PlatformScannerWrapperV21, with
 * ScanSettings built from the platform info unless they are supplied. A start passes the sole
 * reader's filter as a platform ScanFilter when there is one. Start and stop both use the same
 * callback object, so stop refers to the scan that start began. The callback hands results and
 * failures to the base class by posting them onto eventsLoop, so every change to the event list
 * starts there.
 */
package com.zalsavel.payments.android.bluetooth.ble

import com.zalsavel.android.commons.util.clock
import com.zalsavel.android.commons.util.info
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.bluetoothScanner
import java.io.IOException

internal class BleScannerImpl(bluetooth: BluetoothController, eventsLoop: EventsLoop, private val scanner: PlatformScannerWrapperV21 = PlatformScannerWrapperV21Impl(), platform: Platform, private val settings: ScanSettings = createScanSettings(platform.info)) : BleScanner(bluetooth, eventsLoop, platform.clock) {

    override fun startScanner(filter: ScannerSettings?): Boolean {
        // A null filter leaves the platform scan unfiltered.
        val started = scanner.start(filter?.toScanFilter(), settings, callback)

        if (started) {
            Log.bluetoothScanner.d("LE scanner started")
        } else {
            Log.bluetoothScanner.e("Error starting LE scanner")
        }

        return started
    }

    override fun stopScanner() {
        scanner.stop(callback)

        Log.bluetoothScanner.d("LE scanner stopped")
    }

    private val callback = object : ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            // An already-started error is not reported as a failure; otherwise every reader would
            // get an IOException.
            if (errorCode != ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                eventsLoop.post {
                    onBleScanFailed(IOException("Scan failed with code: $errorCode"))
                }
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            if (result != null) {
                when (callbackType) {
                    // First-match and all-matches results both count as finds; lost results are
                    // forwarded only when they name a device.
                    ScanSettings.CALLBACK_TYPE_FIRST_MATCH, ScanSettings.CALLBACK_TYPE_ALL_MATCHES -> {
                        eventsLoop.post {
                            onBleDeviceFound(ScanResultImpl(result))
                        }
                    }
                    ScanSettings.CALLBACK_TYPE_MATCH_LOST -> if (result.device != null) {
                        eventsLoop.post {
                            onBleDeviceLost(ScanResultImpl(result))
                        }
                    }
                }
            }
        }
    }
}
