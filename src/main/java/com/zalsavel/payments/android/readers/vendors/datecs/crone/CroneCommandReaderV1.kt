/*
 * Turns chunks read from the characteristic into whole commands. Leftover bytes of a chunk are
 * kept for the next frame. A null from the underlying reader makes read() return null.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader

internal class CroneCommandReaderV1(private val reader: CharacteristicValueReader) : CronePlainCommandReader {
    private var offset = 0
    private var builder = CroneDataCollectorV1()
    private var buffer = byteArrayOf()

    override fun close() = reader.close()

    override fun read(): CroneCommand? {
        while (!builder.isReady()) {
            if (offset == buffer.size) {
                // The chunk is copied before use. A partly collected frame stays in builder, so
                // the next call resumes it.
                buffer = reader.read()?.let { it.copyOfRange(0, it.size) } ?: return null
                offset = 0
            }
            offset = builder.append(buffer, offset)
        }

        val command = builder.build()
        // Each frame gets a fresh collector, because a finished one would accept no more bytes.
        builder = CroneDataCollectorV1()

        return command
    }
}
