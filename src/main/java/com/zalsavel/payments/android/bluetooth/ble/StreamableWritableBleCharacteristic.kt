/*
 * Adds writing to the notifying GATT characteristic, in the same way as the readable-writable
 * variant. A shared writer from the factory calls writeValue with ranges of a data chunk, and each
 * range is sent as a copied slice. Each writer adds its own connection usage, separate from the
 * reader count that controls notifications.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
import android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE

import com.zalsavel.payments.android.bluetooth.BuffersFactory
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.DataWriter
import com.zalsavel.payments.android.bluetooth.WritableCharacteristic
import com.zalsavel.payments.android.core.DataChunk

internal class StreamableWritableBleCharacteristic
(private val gatt: GattConnection,
 private val characteristic: BluetoothGattCharacteristic,
 factory: BuffersFactory,
 repeatLast: Boolean,
 private val mtu: Int = 20) :
        StreamableBleCharacteristic(gatt, characteristic, factory, repeatLast), WritableCharacteristic, BleCharacteristic {

    private val writer = factory.sharedWriter(::writeValue)

    private fun writeValue(dataWriter: DataWriter, data: DataChunk, fromIndex: Int, toIndex: Int): Boolean {
        // Only the final chunk is written with a response
        val writeType = if (toIndex == data.size) WRITE_TYPE_DEFAULT else WRITE_TYPE_NO_RESPONSE

        // copyOfRange is end-exclusive, so ranges 0–20 and 20–35 of a 35-byte chunk send 20 and 15
        // bytes, and only the second waits for a response.
        gatt.writeData(characteristic, data.copyOfRange(fromIndex, toIndex), writeType)
        return false
    }

    override fun close() {
        writer.close()
        super.close()
    }

    // The error reaches both the writer and the round buffer, so writers and readers both receive
    // it.
    override fun deliverError(error: Throwable) {
        writer.error(error)
        super.deliverError(error)
    }

    // Overrides the base version, which throws, and hands the completion to writer.verify.
    override fun deliverWriteFinished() {
        writer.verify()
    }


    override fun newWriter(): CharacteristicValueWriter {
        // Every writer adds a usage and receives gatt::releaseUsage to release it, without
        // affecting notifications.
        return CharacteristicValueWriterImpl(writer, mtu, gatt::releaseUsage).also { gatt.addUsage() }
    }
}
