/*
 * Declares a writable byte channel that also reports the file length, moves the write position and
 * copies a range of bytes into another such channel; create wraps a FileChannel.
 */
package com.zalsavel.payments.android.core

import java.nio.channels.FileChannel
import java.nio.channels.WritableByteChannel

interface WritableFileChannel : WritableByteChannel {

    fun seek(pos: Long)

    val length: Long
    fun transferTo(channel: WritableFileChannel, pos: Long, count: Long)

    companion object {
        fun create(fileChannel: FileChannel): WritableFileChannel = WritableFileChannelImpl(fileChannel)
    }
}
