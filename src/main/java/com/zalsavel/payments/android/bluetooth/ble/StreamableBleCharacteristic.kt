/*
 * Exposes a notifying GATT characteristic whose incoming values are pushed into a round buffer
 * from the factory, with each reader reading through its own buffer reader. The first open reader
 * adds a connection usage and enables notifications; when repeatLast is set, it also requests a
 * read of the current value. Closing the last reader disables notifications and releases the
 * usage. Errors go into the buffer, and a write completion is treated as an assertion failure.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic

import com.zalsavel.payments.android.bluetooth.BufferReader
import com.zalsavel.payments.android.bluetooth.BuffersFactory
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.DataBuffer
import com.zalsavel.payments.android.bluetooth.StreamableCharacteristic
import com.zalsavel.payments.android.core.DataChunk

import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

internal open class StreamableBleCharacteristic(private val gatt: GattConnection,
                                                private val characteristic: BluetoothGattCharacteristic,
                                                factory: BuffersFactory,
                                                private val repeatLast: Boolean) :
        StreamableCharacteristic, BleCharacteristic {

    final override val uuid: UUID = characteristic.uuid

    /**
     * repeatLast configures the round buffer and also decides whether newReader requests an
     * initial read.
     */
    private val buffer: DataBuffer = factory.roundBuffer(repeatLast)
    private val readersCount: AtomicInteger = AtomicInteger(0)


    private fun closeReader() {
        // Notifications are turned off before the usage is released, the reverse of the order in
        // newReader.
        if (readersCount.decrementAndGet() == 0) {
            gatt.setNotificationsEnabled(characteristic, false)
            gatt.releaseUsage()
        }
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
            // Only the count going from 0 to 1 touches the connection; opening a second reader
            // while one is open triggers no read and no notification change.
            if (readersCount.incrementAndGet() == 1) {
                gatt.addUsage()
                gatt.setNotificationsEnabled(characteristic, true)
                // The explicit read happens only for the first reader and only with repeatLast
                // set.
                if (repeatLast) gatt.requestData(characteristic)
            }
        }
    }

    internal inner class CharacteristicValueReaderImpl : CharacteristicValueReader {
        private val reader: BufferReader = buffer.newReader()

        override fun close() {
            // The count drops only when buffer.closeReader returns true, so a false result keeps
            // notifications on.
            if (buffer.closeReader(reader))
                closeReader()
        }

        override fun read(): DataChunk? {
            return buffer.read(reader)
        }
    }
}
