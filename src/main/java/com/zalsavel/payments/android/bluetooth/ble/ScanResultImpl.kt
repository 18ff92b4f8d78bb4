/*
 * Copies a platform LE scan result into the library's ScanResult. The name comes from the
 * advertised record, falling back to the device's name. Missing manufacturer data or service UUIDs
 * become an empty SparseArray or an empty list.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothClass
import android.util.SparseArray

import com.zalsavel.payments.android.bluetooth.ScanResult

import java.util.UUID

internal class ScanResultImpl(record: android.bluetooth.le.ScanResult): ScanResult {
    override val name: String?
    override val address: String
    override val rssi: Short
    override val bluetoothClass: BluetoothClass
    override val manufacturerData: SparseArray<ByteArray>
    override val services: List<UUID>

    init {
        this.name = record.scanRecord?.deviceName ?: record.device?.name
        // A result whose device has no address is rejected with IllegalArgumentException, so the
        // later device access can assume a device.
        this.address = record.device?.address ?: throw IllegalArgumentException()
        this.rssi = record.rssi.toShort()
        this.bluetoothClass = record.device.bluetoothClass


        manufacturerData = record.scanRecord?.manufacturerSpecificData ?: SparseArray()
        services = record.scanRecord?.serviceUuids?.map { it.uuid } ?: emptyList()
    }
}
