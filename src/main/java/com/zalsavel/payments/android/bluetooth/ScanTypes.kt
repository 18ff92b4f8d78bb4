package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothClass
import android.util.SparseArray
import java.util.UUID

enum class ScannerType {
    Classic,
    LowEnergy
}

enum class ScanEventType {
    DeviceFound,
    DeviceLost
}

enum class BondResult {
    AlreadyBonded,
    Bonded,
    Failed
}

/**
 * A device seen by a scan.
 */
interface ScanResult {
    val name: String?
    val address: String
    val rssi: Short
    val bluetoothClass: BluetoothClass?
    val manufacturerData: SparseArray<ByteArray>
    val services: List<UUID>
}
