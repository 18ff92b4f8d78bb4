package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattService
import com.zalsavel.payments.android.bluetooth.Characteristic
import com.zalsavel.payments.android.bluetooth.Service
import java.util.UUID

/**
 * A GATT characteristic; the GATT callback delivers its events to it.
 */
interface BleCharacteristic : Characteristic {
    fun deliverError(error: Throwable)
    fun deliverValue(value: ByteArray)
    fun deliverWriteFinished()
}

interface BleService : Service {
    fun deliverError(uuid: UUID, error: Throwable)
    fun deliverValue(uuid: UUID, value: ByteArray?)
    fun deliverWriteFinished(uuid: UUID)
}

internal interface ServicesFactory {
    fun create(service: BluetoothGattService, factory: CharacteristicsFactory): BleService
}
