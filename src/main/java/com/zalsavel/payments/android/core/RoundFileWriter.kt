/*
 * Declares a closeable, copyable writer that pushes strings. Its factory builds the implementation
 * with a capacity of 524288 and a FileWriter on the given file. It also supplies a write-lock
 * action that opens the target for appending and closes both the stream and the channel
 * afterwards.
 */
package com.zalsavel.payments.android.core

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

interface RoundFileWriter : CopyableFile, Closeable {
    @Throws(IOException::class)
    fun push(value: String)

    companion object {
        fun create(file: File): RoundFileWriter = RoundFileWriterImpl(
            capacity = 524288L,
            fileProvider = { FileWriter.create(file) },
            insideWriteLock = { targetFile, action ->
                val fileOutputStream = FileOutputStream(targetFile, true)

                fileOutputStream.use { fos ->
                    WritableFileChannel.create(fos.channel).use { writableChannel ->
                        action(writableChannel)
                    }
                }
            }
        )
    }
}
