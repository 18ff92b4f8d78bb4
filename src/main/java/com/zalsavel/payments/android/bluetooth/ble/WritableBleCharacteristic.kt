/*
 * Adapts a GATT characteristic for outgoing writes. A shared writer from the factory calls
 * writeValue for each slice of a chunk, and writeValue sends that slice through the GATT
 * connection. Write completions reach the shared writer through deliverWriteFinished, and errors
 * reach it through deliverError. Each writer returned by newWriter adds a usage to the connection
 * and passes a callback that releases it.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic

import com.zalsavel.payments.android.bluetooth.BuffersFactory
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.DataWriter
import com.zalsavel.payments.android.bluetooth.WritableCharacteristic
import com.zalsavel.payments.android.core.DataChunk

import java.util.UUID

internal class WritableBleCharacteristic(
    private val gatt: GattConnection,
    private val characteristic: BluetoothGattCharacteristic,
    factory: BuffersFactory,
    private val mtu: Int = 20
) : WritableCharacteristic, BleCharacteristic {
    override val uuid: UUID = characteristic.uuid

    private val writer = factory.sharedWriter(this::writeValue)

    private fun writeValue(dataWriter: DataWriter, data: DataChunk, fromIndex: Int, toIndex: Int)
            : Boolean {
        gatt.writeData(
            characteristic,
            data.copyOfRange(fromIndex, toIndex),
            if (toIndex == data.size) BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        )
        return false
    }

    override fun close() {
        writer.close()
    }

    override fun deliverError(error: Throwable) {
        writer.error(error)
    }

    override fun deliverValue(value: ByteArray) {
        // Incoming values are not expected on this path, so any call fails with AssertionError.
        throw AssertionError("Should never be called")
    }

    override fun deliverWriteFinished() {
        writer.verify()
    }

    override fun newWriter()
            : CharacteristicValueWriter = CharacteristicValueWriterImpl(writer, mtu) {
        gatt.releaseUsage()
    }.also {
        gatt.addUsage()
    }
}
