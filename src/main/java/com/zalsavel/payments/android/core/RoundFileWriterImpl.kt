package com.zalsavel.payments.android.core

import java.io.File
import java.io.IOException

/**
 * A ring of `capacity` bytes in a file: once full, new lines overwrite the oldest ones. The file
 * starts with the next write position (a long) and whether the ring has wrapped (a byte).
 */
internal class RoundFileWriterImpl(
    private val capacity: Long,
    private val fileProvider: () -> FileWriter,
    private val insideWriteLock: (File, (WritableFileChannel) -> Unit) -> Unit
) : RoundFileWriter {

    private val file: FileWriter by lazy { fileProvider() }

    private var position = 0L
    private var wrapped = false
    private var loaded = false

    private fun load() {
        if (loaded) return
        loaded = true
        if (file.length >= HEADER) {
            file.seek(0)
            position = file.readLong().coerceIn(0, capacity)
            wrapped = file.readByte() != 0.toByte()
        }
    }

    @Synchronized
    @Throws(IOException::class)
    override fun push(value: String) {
        load()
        val bytes = (value + "\n").toByteArray(Charsets.UTF_8)
        // A line longer than the ring keeps only its end.
        var offset = (bytes.size - capacity).coerceAtLeast(0).toInt()
        while (offset < bytes.size) {
            val count = minOf((bytes.size - offset).toLong(), capacity - position).toInt()
            file.seek(HEADER + position)
            file.write(bytes, offset, count)
            offset += count
            position += count
            if (position == capacity) {
                position = 0
                wrapped = true
            }
        }
        file.seek(0)
        file.write(position)
        file.write(if (wrapped) 1.toByte() else 0.toByte())
    }

    /**
     * Writes the lines oldest first into the target file.
     */
    @Synchronized
    @Throws(IOException::class)
    override fun copyTo(target: File) {
        load()
        val source = file.channel
        insideWriteLock(target) { channel ->
            if (wrapped) source.transferTo(channel, HEADER + position, capacity - position)
            source.transferTo(channel, HEADER, position)
        }
    }

    @Synchronized
    override fun close() {
        file.close()
    }

    private companion object {
        const val HEADER = 9L
    }
}
