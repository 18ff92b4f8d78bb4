/*
 * Lets several readers share one chunk of data that is fetched on demand. A read with no request
 * pending and no stored error clears the old chunk, sets the request flag and calls fetchData with
 * this buffer. Reads then wait on the condition until push, error or close signals it. push stores
 * a copy of the byte range, error makes later reads throw instead of fetching again, and close
 * makes every read return null. One ReentrantLock guards all of this state.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk

import java.io.IOException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class SharedBuffer(private val fetchData: (DataBuffer) -> Unit) : DataBuffer {
    private val lock = ReentrantLock()
    private val dataArrived = lock.newCondition()
    private val readers = mutableListOf<BufferReader>()

    private var data: DataChunk? = null

    private var error: Throwable? = null

    private var isClosed = false

    private var dataRequested = false

    override fun newReader() = lock.withLock {
        object : BufferReader {}.apply {
            readers.add(this)
        }
    }

    override fun closeReader(reader: BufferReader): Boolean = lock.withLock {
        readers.remove(reader)
    }

    @Throws(IOException::class, InterruptedException::class)
    override fun read(reader: BufferReader): DataChunk? = lock.withLock {
        if (isClosed) {
            return null
        }

        // Once an error is stored, no new fetch starts, so each later read falls through and
        // throws.
        if (dataRequested.not() && error == null) {
            data = null
            dataRequested = true
            fetchData(this)
        }

        // If fetchData pushed synchronously inside the call, the reentrant lock allowed it and the
        // flag is already clear, so no wait happens; await releases the lock while waiting.
        if (dataRequested) {
            dataArrived.await()
        }

        if (isClosed) {
            return null
        }

        if (error != null) {
            throw IOException("Can't reader data", error)
        }

        return data
    }

    override fun push(data: ByteArray, start: Int, len: Int) = lock.withLock {
        dataRequested = false
        // Copies indices start until start+len, so start 2 and len 3 keeps bytes 2 to 4 and the
        // caller's array is not kept.
        this.data = DataChunk.wrap(data.copyOfRange(start, start + len))
        dataArrived.signalAll()
    }

    override fun error(t: Throwable) = lock.withLock {
        dataRequested = false
        error = t
        dataArrived.signalAll()
    }

    override fun close() {
        lock.withLock {
            isClosed = true
            dataArrived.signalAll()
        }
    }
}
