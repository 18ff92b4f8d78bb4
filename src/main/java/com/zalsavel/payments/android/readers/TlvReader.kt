/*
 * Reads successive TLV tags from a byte range; create defaults the range to the whole array from
 * offset.
 */
package com.zalsavel.payments.android.readers

interface TlvReader {
    fun next(): TlvTag?

    companion object {
        fun create(data: ByteArray, offset: Int = 0, size: Int = data.size - offset): TlvReader =
            TlvReaderImpl(data, offset, size)
    }
}
