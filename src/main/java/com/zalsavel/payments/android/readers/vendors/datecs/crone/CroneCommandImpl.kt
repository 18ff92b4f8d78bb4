/*
 * Reads a Crone frame in place from a slice of a buffer it does not copy. The header fields,
 * checksum result and event flag are computed once at construction. The payload accessors index
 * past the six-byte header on every call, so they see any later writes to the buffer. Only rawData
 * hands out a copy.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.core.DataChunk
import com.zalsavel.payments.android.core.toHexString
import com.zalsavel.payments.android.readers.TlvReader
import com.zalsavel.payments.android.readers.calculateXorChecksum
import com.zalsavel.payments.android.readers.storage.ChannelEncryption

internal class CroneCommandImpl(private val buffer: ByteArray,
                               private val offset: Int = 0,
                               private val length: Int = buffer.size) : CroneCommand {

    override val sequence = buffer[offset].toPositiveInt().toShort()

    /**
     * Bytes 1 and 2 are big-endian, so 0x01 then 0x2A give command 0x012A.
     */
    override val command = (buffer[offset + 1].toPositiveInt() shl 8) or buffer[offset + 2].toPositiveInt()

    override val status = buffer[offset + 3].toPositiveInt()

    /**
     * This is the payload length declared in the header, not the frame length, and it is never
     * checked against length.
     */
    override val size = (buffer[offset + 4].toPositiveInt() shl 8) or buffer[offset + 5].toPositiveInt()

    /**
     * The checksum of the frame's leading bytes must equal its last byte, the same byte
     * CommandBuilder writes.
     */
    private val isValid = (buffer.calculateXorChecksum(offset, length - 1) == buffer[offset + length - 1])

    /**
     * Frames carrying sequence 0 are flagged as events.
     */
    private val isEvent = sequence == 0.toShort()

    override fun write(writer: CharacteristicValueWriter) {
        writer.write(DataChunk.wrap(buffer, offset, length))
    }

    override fun isValid() = isValid

    override fun isEvent() = isEvent

    override fun asSequence(): Sequence<Byte> {
        return buffer.asSequence().drop(offset + 6).take(size)
    }

    /**
     * Without encryption the frame is wrapped as it is. Otherwise its sequence goes along with the
     * session.
     */
    override fun encrypt(encryption: ChannelEncryption?, session: Int): RequestContainer =
            if (encryption == null) RequestContainer.wrap(buffer, offset, length)
            else RequestContainer.wrap(encryption, session, sequence.toInt(), buffer, offset, length)

    /**
     * index is relative to the payload start and is not checked against size.
     */
    override fun get(index: Int) = buffer[offset + 6 + index]

    override fun rawData() = buffer.copyOfRange(offset, offset + length)

    override fun tlvReader(): TlvReader {
        return TlvReader.create(buffer, offset + 6, size)
    }

    override fun toString() = "0x${buffer.toHexString(offset, length)}"
}
