/*
 * Accumulates one frame across arbitrarily split chunks. It first collects the six-byte header,
 * then grows command to the declared size and fills it. append returns the offset of the first
 * unused byte, so callers start the next frame there. Subclasses turn the finished bytes into a
 * result.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import java.lang.System.arraycopy

internal abstract class CroneDataCollector<T> {
    private var dataSize: Int = 0
    private var expectedSize: Int = 6

    var command: ByteArray = ByteArray(6)

    fun append(buffer: ByteArray, offset: Int = 0, size: Int = buffer.size - offset): Int {
        var pos = Math.min(expectedSize - dataSize, size)
        arraycopy(buffer, offset, command, dataSize, pos)
        dataSize += pos

        if (dataSize == expectedSize && dataSize == 6) {
            // Header is complete: grow to header + payload + checksum byte
            expectedSize = (command[4].toPositiveInt() shl 8 or command[5].toPositiveInt()) + 6 + 1

            val grown = ByteArray(expectedSize)

            arraycopy(command, 0, grown, 0, command.size)

            // Copies as much payload as this same chunk already holds.
            val moreDataSize = Math.min(grown.size - 6, size - pos)
            arraycopy(buffer, offset + pos, grown, command.size, moreDataSize)
            pos += moreDataSize
            dataSize = command.size + moreDataSize
            command = grown
        }

        return offset + pos
    }

    fun isReady(): Boolean = expectedSize == dataSize

    abstract fun build(): T
}
