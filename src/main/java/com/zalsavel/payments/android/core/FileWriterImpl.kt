/*
 * Wraps a RandomAccessFile opened lazily in "rwd" mode, creating the file if it does not exist,
 * and forwards reads, writes, seeks and length changes to it. Every member except close goes
 * through raf.value, so whichever is called first opens the file.
 */
package com.zalsavel.payments.android.core

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

internal class FileWriterImpl(file: File) : FileWriter {
    private val raf = lazy { if (!file.exists()) file.createNewFile(); RandomAccessFile(file, "rwd") }

    @Throws(IOException::class)
    override fun close() {
        // Checking isInitialized stops close from creating and opening a file that was never used.
        if (raf.isInitialized()) {
            raf.value.close()
        }
    }

    override val channel: WritableFileChannel
        get() = WritableFileChannel.create(raf.value.channel)

    override var length: Long
        get() = raf.value.length()
        set(value) = raf.value.setLength(value)
    override val pointer: Long
        get() = raf.value.filePointer

    @Throws(IOException::class)
    override fun readByte(): Byte = raf.value.readByte()
    override fun readLong(): Long = raf.value.readLong()

    override fun seek(pointer: Long) {
        raf.value.seek(pointer)
    }

    @Throws(IOException::class)
    override fun write(value: Byte) {
        raf.value.writeByte(value.toInt())
    }

    override fun write(value: Long) {
        raf.value.writeLong(value)
    }

    @Throws(IOException::class)
    override fun write(value: ByteArray, offset: Int, size: Int) {
        raf.value.write(value, offset, size)
    }
}
