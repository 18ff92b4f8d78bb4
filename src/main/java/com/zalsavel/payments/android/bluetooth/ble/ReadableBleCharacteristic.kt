/*
 * Exposes a readable GATT characteristic whose values arrive through deliverValue and are pushed
 * into a shared buffer from the factory. The buffer is built with fetchData, which asks the
 * connection to read the characteristic. Each reader from newReader wraps its own buffer reader.
 * The first open reader adds a connection usage, and closing the last one releases it. Errors go
 * into the buffer, and a write completion is treated as an assertion failure.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic

import com.zalsavel.payments.android.bluetooth.BufferReader
import com.zalsavel.payments.android.bluetooth.BuffersFactory
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.DataBuffer
import com.zalsavel.payments.android.bluetooth.ReadableCharacteristic
import com.zalsavel.payments.android.core.DataChunk

import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

internal open class ReadableBleCharacteristic(private val gatt: GattConnection,
                                              private val characteristic: BluetoothGattCharacteristic,
                                              factory: BuffersFactory) : ReadableCharacteristic, BleCharacteristic {

    /**
     * fetchData is the buffer's data source; it ignores its DataBuffer argument and only issues a
     * read request on the connection.
     */
    private val buffer: DataBuffer = factory.sharedBuffer(::fetchData)

    final override val uuid: UUID = characteristic.uuid

    /**
     * Counts open readers, so only its 0→1 and 1→0 transitions touch the connection usage.
     */
    private val readersCount: AtomicInteger = AtomicInteger(0)


    private fun closeReader(){
        // Only the reader that brings the count to zero releases the usage, pairing with the
        // single addUsage in newReader.
        if (readersCount.decrementAndGet() == 0)
            gatt.releaseUsage()
    }

    private fun fetchData(dataBuffer: DataBuffer){
        gatt.requestData(characteristic)
    }


    override fun close() {
        buffer.close()
    }

    override fun deliverError(error: Throwable) {
        buffer.error(error)
    }

    final override fun deliverValue(value: ByteArray) {
        buffer.push(value)
    }

    override fun deliverWriteFinished() {
        throw AssertionError("Should never be called")
    }

    final override fun newReader(): CharacteristicValueReader {
        return CharacteristicValueReaderImpl().also {
            // Usage is added only for the first reader; opening, closing and reopening a reader
            // moves the count 1, 0, 1, adding, releasing and adding usage again.
            if (readersCount.incrementAndGet() == 1)
                gatt.addUsage()
        }
    }

    inner class CharacteristicValueReaderImpl: CharacteristicValueReader {
        private val reader: BufferReader = buffer.newReader()

        override fun close() {
            // The count drops only when buffer.closeReader returns true; a false result leaves the
            // connection usage untouched.
            if (buffer.closeReader(reader))
                closeReader()
        }

        override fun read(): DataChunk? {
            return buffer.read(reader)
        }
    }
}
