package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * What the Bluetooth broadcasts tell: the adapter turning on or off, bonds, links, discovery.
 */
internal interface BluetoothBroadcastsCallbacks {
    fun onBluetoothTurningOff()
    fun onBluetoothTurningOn()
    fun onBondStateChanged(address: String, bondState: Int)
    fun onDeviceFound(device: BluetoothDevice, name: String, rssi: Short?)
    fun onLinkStateChanged(address: String, state: Int)
    fun onScanFinished()
    fun onServicesDiscovered(address: String)
}
