/*
 * Maps chunk indexes onto the backing array by adding offset: with offset 4, get(0) reads data[4]
 * and copyOfRange(1, 3) copies data[5] and data[6].
 */
package com.zalsavel.payments.android.core

internal class DataChunkHolder(private val data: ByteArray, private val offset: Int = 0, override val size: Int = data.size) : DataChunk {

    override fun get(index: Int): Byte = data[offset + index]

    override fun copyOfRange(fromIndex: Int, toIndex: Int): ByteArray {
        return data.copyOfRange(fromIndex + offset, offset + toIndex)
    }

    override fun iterator(): Iterator<Byte> = data.drop(offset).take(size).iterator()

    override fun toString(): String = "0x${data.toHexString(offset, size)}"
}
