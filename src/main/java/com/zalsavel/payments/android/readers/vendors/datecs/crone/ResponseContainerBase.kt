/*
 * Reads the shared frame header: bytes 2–3 hold a big-endian status and bytes 4–5 the payload
 * length, with the payload starting at byte 6. A frame shorter than six bytes reports status -1
 * and size 0.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.calculateXorChecksum

open class ResponseContainerBase(
    val buffer: ByteArray,
    val offset: Int,
    val bufferSize: Int
) : ResponseContainer {
    override val status: Int = if (bufferSize >= 6) {
        ((buffer[offset + 2].toInt() and 0xff) shl 8) or (buffer[offset + 3].toInt() and 0xff)
    } else -1

    override val size: Int = if (bufferSize >= 6) {
        ((buffer[offset + 4].toInt() and 0xff) shl 8) or (buffer[offset + 5].toInt() and 0xff)
    } else 0

    override val isValid: Boolean by lazy {
        // A frame is valid only if it has the 0x11 marker, the declared payload plus one checksum
        // byte fit inside bufferSize, and the checksum matches. For example, size 3 needs at least
        // 10 bytes.
        bufferSize >= 6
                && size + 6 + 1 <= bufferSize
                && buffer[offset] == 0x11.toByte()
                && buffer.calculateXorChecksum(offset, size + 6) == buffer[offset + 6 + size]
    }

    operator fun get(index: Int) = buffer[offset + 6 + index]
}
