/*
 * Decodes tag-length-value data one element at a time: next reads the tag bytes, then the length,
 * checks that the value fits, and returns a tag view over the same array before moving index past
 * the value. Every byte is read through readByte, which limits access to the window from offset to
 * offset + size and throws IOException when it runs out.
 */
package com.zalsavel.payments.android.readers

import java.io.IOException

internal class TlvReaderImpl(
    private val data: ByteArray,
    private val offset: Int = 0,
    private val size: Int = data.size - offset
) : TlvReader {
    private var index = offset

    private fun readByte(): Int {
        if (index >= offset + size) throw IOException("Unexpected end of buffer")
        return data[index++].toInt() and 0xFF
    }

    /**
     * Short form: a byte below 0x80 is the length itself. Long form: the low 7 bits give the count
     * of following big-endian length bytes, so 82 01 2C gives 0x012C = 300, and any value above
     * 0xFFFF is rejected.
     */
    private fun nextLength(): Int {
        var length = readByte()

        if (length and 0x80 == 0x80) {
            var bytesOfLen = length and 0x7F
            var actualLength = 0

            while (bytesOfLen-- > 0) {
                actualLength = actualLength shl 8 or readByte()
                if (actualLength > 0xFFFF) throw IOException("Length is too big")
            }

            return actualLength
        }

        return length
    }

    /**
     * Returns the tag number, the top three bits of the first byte, and the raw tag bytes. Low
     * five bits of 0x1F mark a multi-byte tag, which continues while bit 0x80 is set: 9F 02 gives
     * number 2, group 4 and raw 0x9F02.
     */
    private fun nextTag(): Triple<Long, Int, Long> {
        var tag = readByte().toLong()
        val group = (tag and 0xE0).toInt() shr 5

        var fullTag = if ((tag and 0x1F) == 0x1F.toLong()) null else tag

        if (fullTag != null) return Triple(fullTag and 0x1F, group, tag)

        // Multi-byte tag: the low 7 bits of each following byte make up the tag number
        fullTag = 0
        do {
            val nextByte = readByte().toLong()
            tag = tag shl 8 or nextByte
            fullTag = (fullTag!! shl 7) or (nextByte and 0x7F)

            if ((fullTag and 0xFFFFFFFF.inv()) != 0L) throw IOException("Tag value is bigger than 4 bytes")
        } while ((nextByte and 0x80) == 0x80L)

        return Triple(fullTag, group, tag)
    }

    override fun next(): TlvTag? {
        // Returns null only at the exact end of the window; a header cut short inside the window
        // throws from readByte instead.
        if (index >= offset + size) return null

        val (tag, group, fullTag) = nextTag()
        val length = nextLength()

        // Rejects any value that would run past the window end, so the returned tag never reaches
        // beyond it.
        if (length > offset + size - index) {
            throw IOException("Tag [${Triple(tag, group, fullTag)}] value size is bigger than buffer")
        }

        // The tag keeps a reference to data with this offset, and index advances past the value
        // only after the tag is built.
        return TlvTag.create(tag, group, fullTag, data, index, length).also { index += length }
    }
}
