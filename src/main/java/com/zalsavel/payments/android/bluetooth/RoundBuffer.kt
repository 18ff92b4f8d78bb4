/*
 * Keeps pushed chunks in a growable circular array so several readers, each with its own position,
 * can consume one stream at their own pace. push stores into the slot at lastChunk, drops chunks
 * every reader has passed, grows the array before it fills and wakes blocked readers. read returns
 * the chunk at the reader's position or waits. close, error and closeReader also wake waiters,
 * ending or failing their reads.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk
import java.io.IOException
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.concurrent.write

/**
 * repeatLastChunk decides whether new readers start at the oldest retained chunk;
 * initialChunksCount is the starting and reset capacity.
 */
class RoundBuffer(
        private val repeatLastChunk: Boolean = false,
        private val initialChunksCount: Int = 10
) : DataBuffer {
    @Volatile
    private var error: Throwable? = null

    @Volatile
    private var isClosed = false

    private val lock = ReentrantReadWriteLock()
    /**
     * Waits use the write lock because only the write lock of a ReentrantReadWriteLock can create
     * a Condition.
     */
    private val condition = lock.writeLock().newCondition()

    private var _chunks: Array<DataChunk?> = kotlin.arrayOfNulls(size = initialChunksCount)
    private val readers = mutableListOf<BufferReaderData>()

    /**
     * firstChunk is the oldest retained slot and lastChunk the next slot to write, which stays
     * empty; equal indices mean no chunks.
     */
    private var firstChunk: Int = 0
    private var lastChunk: Int = 0

    internal constructor(repeatLastChunk: Boolean, initialChunksCount: Int, firstChunk: Int, lastChunk: Int) : this(repeatLastChunk, initialChunksCount) {
        this.firstChunk = firstChunk
        this.lastChunk = lastChunk
    }

    /**
     * A value of 1 means advancing lastChunk would land on firstChunk: size 10, first 0, last 9
     * gives 10 - 9 + 0 = 1.
     */
    private val freeSpace: Int
        get() = if (lastChunk >= firstChunk) {
            _chunks.size - lastChunk + firstChunk
        } else {
            firstChunk - lastChunk
        }

    private fun nextPosition(position: Int): Int = if (firstChunk <= lastChunk) {
        minOf(position + 1, lastChunk)
    } else {
        (position + 1) % _chunks.size
    }

    /**
     * Chooses the reader furthest behind, the one at the smallest circular distance from
     * firstChunk, with ties keeping the earlier reader, and clears the slots before it. Example:
     * size 10, first 8, readers at 9 and 2 give distances 1 and 4, so slot 8 is cleared and
     * firstChunk becomes 9.
     */
    private fun realignLocked() {
        if (readers.isEmpty()) {
            _chunks = kotlin.arrayOfNulls(size = initialChunksCount)
            firstChunk = 0
            lastChunk = 0
        } else {
            readers
                    .fold(null) { reader: BufferReaderData?, candidate: BufferReaderData ->
                        when {
                            reader == null -> candidate
                            (reader.awaiting - firstChunk + _chunks.size) % _chunks.size <= (candidate.awaiting - firstChunk + _chunks.size) % _chunks.size -> reader
                            else -> candidate
                        }
                    }
                    ?.let { reader ->
                        if (firstChunk <= reader.awaiting) {
                            _chunks.fill(null, firstChunk, reader.awaiting)
                        } else {
                            _chunks.fill(null, firstChunk, _chunks.size)
                            _chunks.fill(null, 0, reader.awaiting)
                        }
                        firstChunk = reader.awaiting
                    }
        }
    }

    /**
     * Unwraps the retained chunks to the start of a new array; size 10, first 0, last 9 copies 10
     * entries into 15 slots.
     */
    private fun resizeChunks(newSize: Int) {
        val chunks = kotlin.arrayOfNulls<DataChunk>(size = newSize)
        if (firstChunk <= lastChunk) {
            System.arraycopy(_chunks, firstChunk, chunks, 0, lastChunk - firstChunk + 1)
            lastChunk -= firstChunk
        } else {
            System.arraycopy(_chunks, firstChunk, chunks, 0, _chunks.size - firstChunk)
            System.arraycopy(_chunks, 0, chunks, _chunks.size - firstChunk, firstChunk)
            lastChunk += _chunks.size - firstChunk
        }
        readers.forEach { reader ->
            reader.awaiting -= firstChunk
        }
        _chunks = chunks
        firstChunk = 0
    }

    internal fun cloneChunks(): List<DataChunk?> {
        return _chunks.toList()
    }

    override fun close() =
            lock.write {
                isClosed = true
                condition.signalAll()
            }

    override fun closeReader(reader: BufferReader): Boolean =
            lock.write {
                // Removing the reader can free chunks only it held, and the signal wakes its
                // blocked read, which then returns null.
                if (readers.removeAll { it === reader }) {
                    realignLocked()
                    condition.signalAll()
                    true
                } else {
                    false
                }
            }

    override fun error(error: Throwable) =
            lock.write {
                // Readers see the error at the start of their next loop, before any remaining
                // chunks.
                this.error = error
                condition.signalAll()
            }

    override fun newReader(): BufferReader =
            lock.write {
                (if (repeatLastChunk) {
                    BufferReaderData(firstChunk)
                } else {
                    BufferReaderData(awaiting = lastChunk)
                }).also {
                    readers.add(it)
                }
            }

    override fun push(data: ByteArray, offset: Int, size: Int) {
        // The bytes are copied outside the lock, so the caller may reuse its array.
        if (size == 0) {
            return
        }
        val chunk = DataChunk.wrap(data.copyOfRange(offset, offset + size))
        lock.writeLock().withLock {
            if (readers.isEmpty()) {
                return
            }
            _chunks[lastChunk] = chunk
            realignLocked()
            // Growing by half before advancing keeps lastChunk from reaching firstChunk, where a
            // full buffer would look empty.
            if (freeSpace == 1) {
                resizeChunks(_chunks.size + (_chunks.size / 2))
            }
            lastChunk = (lastChunk + 1) % _chunks.size
            condition.signalAll()
        }
    }

    @Throws(IOException::class, InterruptedException::class)
    override fun read(reader: BufferReader): DataChunk? {
        while (!isClosed) {
            error?.let {
                throw IOException("Can't reader data", it)
            }
            val lastChunk = lock.readLock().withLock {
                val readerData = readers.find {
                    it === reader
                } ?: return null
                // The return leaves read directly, and withLock still releases the read lock.
                _chunks[readerData.awaiting]?.let { value ->
                    readerData.awaiting = nextPosition(readerData.awaiting)
                    return value
                }
                return@withLock this.lastChunk
            }

            lock.writeLock().withLock {
                // Waiting only if lastChunk is unchanged avoids sleeping through a push made
                // between the two lock sections.
                if (lastChunk == this.lastChunk) {
                    condition.await()
                }
            }
        }
        return null
    }

    private data class BufferReaderData(var awaiting: Int) : BufferReader
}
