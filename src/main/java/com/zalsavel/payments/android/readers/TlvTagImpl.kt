/*
 * Represents a tag's value as size bytes starting at offset in a shared array. Indexing,
 * iteration, text decoding and nested reading all count positions from that offset.
 */
package com.zalsavel.payments.android.readers

import java.nio.charset.Charset

internal class TlvTagImpl(
    override val tag: Long,
    override val group: Int,
    override val fullTag: Long,
    private val data: ByteArray,
    private val offset: Int,
    override val size: Int
) : TlvTag {

    override fun get(index: Int) = data[offset + index]

    override fun iterator(): Iterator<Byte> = DataIterator()

    /**
     * The nested reader covers exactly this value's bytes and nothing past them.
     */
    override fun read(): TlvReader = TlvReader.create(data, offset, size)

    override fun valueAsString(charset: Charset): String =
        String(data, offset, size, charset)

    private inner class DataIterator : Iterator<Byte> {
        private var index = 0

        override fun hasNext() = index < size

        override fun next() = data[offset + index++]
    }
}
