/*
 * Starts and stops classic discovery on the default Bluetooth adapter; start returns false when
 * there is no adapter.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothAdapter

class PlatformScannerWrapperImpl : PlatformScannerWrapper {
    override fun start() = BluetoothAdapter.getDefaultAdapter()?.startDiscovery() ?: false

    override fun stop() {
        BluetoothAdapter.getDefaultAdapter()?.cancelDiscovery()
    }
}
