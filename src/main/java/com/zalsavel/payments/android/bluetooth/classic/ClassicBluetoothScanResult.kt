/*
 * Turns a classic discovery hit into a ScanResult, reading the name, address and device class from
 * the device once, at construction.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.util.SparseArray

import com.zalsavel.payments.android.bluetooth.ScanResult

import java.util.UUID

internal class ClassicBluetoothScanResult(device: BluetoothDevice, rssi: Short) :
    ScanResult {
    override val rssi: Short = rssi
    override val name: String? = device.name
    override val address: String = device.address
    override val bluetoothClass: BluetoothClass? = device.bluetoothClass
    /**
     * These results never carry advertisement content, so manufacturer data is an empty
     * SparseArray and the service list is empty.
     */
    override val manufacturerData: SparseArray<ByteArray> = SparseArray()
    override val services: List<UUID> = emptyList()
}
