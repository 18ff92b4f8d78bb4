package com.zalsavel.android.commons.util

import android.bluetooth.BluetoothDevice

interface BluetoothInfo {
    fun isEnabled(): Boolean

    /**
     * Returns null when there is no device for the address.
     */
    fun device(address: String): BluetoothDevice?
}
