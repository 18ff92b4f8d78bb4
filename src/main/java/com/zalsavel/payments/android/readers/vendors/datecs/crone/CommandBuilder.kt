/*
 * Assembles one outgoing Crone frame. data() optionally sets a payload slice, then build() writes
 * the sequence byte, a two-byte command, a zero byte, the two-byte payload length, the payload,
 * and a trailing XOR checksum over everything before it.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.calculateXorChecksum
import java.lang.System.arraycopy

internal class CommandBuilder(private val sequence: Short, private val command: Int) {
    private var data: ByteArray = byteArrayOf()
    private var dataOffset = 0
    private var dataSize = 0

    fun data(data: ByteArray, offset: Int = 0, size: Int = data.size - offset): CommandBuilder {
        this.data = data
        this.dataOffset = offset
        this.dataSize = size
        return this
    }

    fun build(): CroneCommand {
        // The frame is seven bytes plus the payload, so a 3-byte payload gives a 10-byte frame.
        // Byte 3 stays zero.
        val buffer = ByteArray(dataSize + 7)

        // Only the low 8 bits of sequence fit here.
        buffer[0] = sequence.toByte()
        buffer[1] = (command shr 8 and 0xFF).toByte()
        buffer[2] = (command and 0xFF).toByte()
        buffer[4] = (dataSize shr 8 and 0xFF).toByte()
        buffer[5] = (dataSize and 0xFF).toByte()
        arraycopy(data, dataOffset, buffer, 6, dataSize)

        buffer[buffer.lastIndex] = buffer.calculateXorChecksum(0, buffer.lastIndex)

        return CroneCommandImpl(buffer)
    }
}
