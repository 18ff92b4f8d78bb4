/*
 * Implements WritableFileChannel by delegating every call to one FileChannel: length is its size,
 * seek sets its position, and write writes at that position.
 */
package com.zalsavel.payments.android.core

import java.nio.ByteBuffer
import java.nio.channels.FileChannel

internal class WritableFileChannelImpl(
    private val fileChannel: FileChannel
) : WritableFileChannel {

    override val length: Long
        get() = fileChannel.size()

    override fun seek(pos: Long) {
        fileChannel.position(pos)
    }

    override fun transferTo(channel: WritableFileChannel, pos: Long, count: Long) {
        // Uses the explicit pos, so this channel's own position is left unchanged by the copy.
        fileChannel.transferTo(pos, count, channel)
    }

    override fun close() = fileChannel.close()

    override fun isOpen() = fileChannel.isOpen

    override fun write(src: ByteBuffer) = fileChannel.write(src)
}
