/*
 * Answers Bluetooth queries through the default adapter, and reports disabled or no device when
 * that adapter is null.
 */
package com.zalsavel.android.commons.util

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice

class BluetoothInfoImpl: BluetoothInfo {
    override fun isEnabled(): Boolean {
        return BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false
    }

    override fun device(address: String): BluetoothDevice? {
        return BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(address)
    }
}
