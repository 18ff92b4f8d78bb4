package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothDevice
import java.io.Closeable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * One scan session: next() waits for the next device event; closing it ends the session.
 */
interface BluetoothScanner : Closeable {
    @Throws(InterruptedException::class)
    fun next(): ScanEvent?

    @Throws(InterruptedException::class, TimeoutException::class)
    fun next(timeout: Long, timeUnit: TimeUnit): ScanEvent?
}

/**
 * Runs the platform scanner of one kind for all its scan sessions.
 */
interface BluetoothScannerHelper {
    fun newScanner(settings: ScannerSettings): BluetoothScanner

    fun onDeviceFound(device: BluetoothDevice, rssi: Short)

    fun onScanStopped()
}
