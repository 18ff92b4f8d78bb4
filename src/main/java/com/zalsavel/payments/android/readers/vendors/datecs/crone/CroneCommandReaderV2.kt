/*
 * Collects chunks from the characteristic into whole response containers, one per read(). Leftover
 * chunk bytes carry over to the next call. A null from the reader returns null.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader

internal class CroneCommandReaderV2(private val reader: CharacteristicValueReader) : CroneEncryptedCommandReader {
    private var offset = 0
    private var builder = CroneDataCollectorV2()
    private var buffer = byteArrayOf()

    override fun close() = reader.close()

    override fun read(): ResponseContainer? {
        while (!builder.isReady()) {
            if (offset == buffer.size) {
                // Keeps builder as it is, so a frame cut off here continues on the next read().
                buffer = reader.read()?.let { it.copyOfRange(0, it.size) } ?: return null
                offset = 0
            }
            offset = builder.append(buffer, offset)
        }

        val container = builder.build()
        // Reset after each container so the next frame starts from an empty header.
        builder = CroneDataCollectorV2()

        return container
    }
}
