/*
 * A read-only view of bytes; wrap builds one over the slice starting at offset with the given
 * size, keeping a reference to the array rather than copying it.
 */
package com.zalsavel.payments.android.core

interface DataChunk {

    val size: Int

    operator fun get(index: Int): Byte

    fun copyOfRange(fromIndex: Int = 0, toIndex: Int = size): ByteArray

    fun iterator(): Iterator<Byte>

    override fun toString(): String

    companion object {

        fun wrap(data: ByteArray, offset: Int = 0, size: Int = data.size): DataChunk = DataChunkHolder(data, offset, size)
    }
}
