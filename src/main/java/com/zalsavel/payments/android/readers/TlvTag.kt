/*
 * Exposes one decoded tag's number, class bits, raw tag bytes and value bytes. The value can be
 * indexed, iterated, decoded as text, or parsed as nested TLV through read.
 */
package com.zalsavel.payments.android.readers

import java.nio.charset.Charset

interface TlvTag : Sequence<Byte> {
    val tag: Long
    val group: Int
    val fullTag: Long

    val size: Int

    operator fun get(index: Int): Byte

    fun read(): TlvReader

    fun valueAsString(charset: Charset): String

    companion object {
        fun create(
            tag: Long,
            group: Int,
            fullTag: Long,
            data: ByteArray,
            offset: Int,
            size: Int
        ): TlvTag = TlvTagImpl(tag, group, fullTag, data, offset, size)
    }
}
