/*
 * Reads CroneCommand frames from the pinpad input stream and writes data chunks to its output. A
 * power-off listener made in init closes the socket, after which reads return null and writes are
 * dropped.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.core.DataChunk
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneDataCollectorV1
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

internal class PinpadSocketImpl internal constructor(private val input: InputStream,
                                                   private val output: OutputStream,
                                                   pinpadOffListenerFactory: ((() -> Unit) -> PinpadOffListener))
    : PinpadSocket {

    /**
     * Volatile so a close from the broadcast callback is seen by threads calling read or write.
     */
    @Volatile
    private var closed = false

    init {
        pinpadOffListenerFactory { close() }
    }

    override fun close() {
        closed = true
        try {
            input.close()
        } catch (_: IOException) {
        }
        try {
            output.close()
        } catch (_: IOException) {
        }
    }

    /**
     * Refills the 1024-byte buffer only when every read byte is consumed, so bytes past one
     * command stay for the next call; returns null when closed, at end of stream or on
     * IOException.
     */
    override fun read(): CroneCommand? {
        if(closed) return null
        try {
            while(!builder.isReady()) {
                if (offset == read || read == 0) {
                    offset = 0
                    read = input.read(buffer, 0, buffer.size)
                }
                if (read > 0) offset = builder.append(buffer, offset, read - offset)
                else if (read < 0) return null
            }
            val result = builder.build()
            // A fresh collector is needed for each command.
            builder = CroneDataCollectorV1()
            return result
        } catch (_: IOException) {
            return null
        }
    }

    /**
     * Writes are flushed at once, and dropped without error after close.
     */
    override fun write(data: DataChunk) {
        if (!closed) {
            output.write(data.copyOfRange())
            output.flush()
        }
    }

    private var buffer: ByteArray = ByteArray(1024)
    private var offset: Int = 0
    private var read: Int = 0
    private var builder: CroneDataCollectorV1 = CroneDataCollectorV1()
}
