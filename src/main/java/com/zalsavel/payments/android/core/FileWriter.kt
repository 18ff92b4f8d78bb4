/*
 * Declares random-access file operations (a length, a seekable pointer, reads and writes of bytes,
 * longs and byte ranges) plus a channel, and is closeable; create returns a FileWriterImpl for the
 * file.
 */
package com.zalsavel.payments.android.core

import java.io.Closeable
import java.io.File
import java.io.IOException

interface FileWriter : Closeable {

    val channel: WritableFileChannel

    @set:Throws(IOException::class)
    var length: Long

    val pointer: Long

    fun seek(pointer: Long)

    @Throws(IOException::class)
    fun readByte(): Byte

    fun readLong(): Long

    @Throws(IOException::class)
    fun write(value: Byte)

    fun write(value: Long)

    @Throws(IOException::class)
    fun write(value: ByteArray, offset: Int, size: Int)

    companion object {
        fun create(file: File): FileWriter = FileWriterImpl(file)
    }
}
