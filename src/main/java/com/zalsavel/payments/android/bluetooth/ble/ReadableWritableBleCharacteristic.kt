/*
 * Adds writing to the readable GATT characteristic. A shared writer from the factory calls
 * writeValue with a range of a data chunk, and writeValue sends a copy of that slice to the
 * connection. Each writer adds a connection usage and gets gatt::releaseUsage to release it,
 * independent of the reader count.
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

internal class ReadableWritableBleCharacteristic
(private val gatt: GattConnection,
 private val characteristic: BluetoothGattCharacteristic,
 factory: BuffersFactory,
 private val mtu: Int = 20) : ReadableBleCharacteristic(gatt, characteristic, factory), WritableCharacteristic {

    private val writer = factory.sharedWriter(::writeValue)


    private fun writeValue(dataWriter: DataWriter, data: DataChunk, fromIndex: Int, toIndex: Int): Boolean {
        // Only the final chunk is written with a response
        val writeType = if (toIndex == data.size) WRITE_TYPE_DEFAULT else WRITE_TYPE_NO_RESPONSE

        // copyOfRange is end-exclusive, so a 50-byte chunk sent as ranges 0–20, 20–40 and 40–50
        // writes 20, 20 and 10 bytes, and only the last range gets a response.
        gatt.writeData(characteristic, data.copyOfRange(fromIndex, toIndex), writeType)
        return false
    }

    override fun close() {
        writer.close()
        super.close()
    }

    // The error goes to both the writer and the inherited read buffer, so writers and readers both
    // receive it.
    override fun deliverError(error: Throwable) {
        writer.error(error)
        super.deliverError(error)
    }

    override fun deliverWriteFinished() {
        // Overrides the base version, which throws, and routes the completion to writer.verify.
        writer.verify()
    }


    override fun newWriter(): CharacteristicValueWriter {
        // addUsage runs once for every writer created; writers are not counted like readers.
        return CharacteristicValueWriterImpl(writer, mtu, gatt::releaseUsage).also { gatt.addUsage() }
    }
}
