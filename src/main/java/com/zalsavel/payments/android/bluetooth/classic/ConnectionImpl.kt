/*
 * Wraps a classic Bluetooth socket as a reference-counted connection shared by readers and
 * writers. Each time the reference count rises from zero to one, a daemon worker thread starts. It
 * connects the socket while holding the shared connection lock, moves the state from CONNECTING to
 * ACTIVE, and then copies incoming bytes into a round buffer until end of stream or an error.
 * Readers and writers block on the `connected` condition until the state leaves CONNECTING. Writes
 * pass through a shared writer whose callback writes directly to the socket output stream.
 * Releasing the last reference, or calling close(), closes the buffer, the writer and the socket.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothSocket
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.BufferReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.DataWriter
import com.zalsavel.payments.android.bluetooth.RoundBuffer
import com.zalsavel.payments.android.bluetooth.SharedDataWriter
import com.zalsavel.payments.android.core.DataChunk
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class ConnectionImpl(
        private val connectionLock: ConnectionLock,
        private val deviceTag: String,
        private val socket: BluetoothSocket,
        private val connectionEstablished: () -> Unit,
        private val connectionClosed: () -> Unit,
        private val canTryConnect: () -> Boolean,
        private val logger: Log
) : Connection {

    /**
     * Holds CONNECTING, ACTIVE or CLOSED and is changed only under `lock`; it is volatile so the
     * unlocked fast-path checks in newReader and write see the latest value.
     */
    @Volatile
    private var state: Int = CONNECTING

    /**
     * Number of open readers and writers, changed only under `lock`.
     */
    @Volatile
    private var users: Int = 0

    private val lock = ReentrantLock()

    /**
     * Signalled every time the state leaves CONNECTING, so threads waiting for the connect outcome
     * wake up.
     */
    private val connected = lock.newCondition()

    private val buffer = RoundBuffer()
    /**
     * The callback performs the real socket write for every writer handed out by newWriter.
     */
    private val writer = SharedDataWriter { dataWriter, data, indexFrom, indexTo -> onWriteData(dataWriter, data, indexFrom, indexTo) }

    /**
     * The reader thread starts only on the 0→1 transition: a first newWriter gives 1 and starts
     * it, and a later newReader gives 2 and starts nothing.
     */
    private fun addReference() {
        val refCount = lock.withLock { ++users }
        if (refCount == 1) {
            MonitoredThreads.thread("bt-worker-" + deviceTag, isDaemon = true, task = this::doRead).start()
        }
    }

    /**
     * When the count reaches zero, the buffer, writer and socket are closed; a negative count
     * means more releases than acquisitions.
     */
    private fun removeReference() {
        val refCount = lock.withLock { --users }
        when {
            refCount < 0 -> throw AssertionError("Unexpected refs count $refCount")
            refCount == 0 -> {
                buffer.close()
                writer.close()
                socket.close()
            }
        }
    }

    /**
     * Runs on the worker thread; every path ends in the CLOSED block below, so waiters are always
     * released.
     */
    private fun doRead() {
        logger.d("Starting thread, state: $state")
        run {
            // When connecting is not allowed, the buffer and writer are closed without touching
            // the socket.
            if (!canTryConnect()) {
                buffer.close()
                writer.close()
                return@run
            }

            try {
                // Waits at most one second for the shared lock; a timeout is thrown and then
                // reported to the buffer and writer by the catch below.
                if (!connectionLock.lock("Connection", 1, TimeUnit.SECONDS)) {
                    throw TimeoutException()
                }

                try {
                    // Connects only if close() has not already run, and the finally block releases
                    // the shared lock even when connect throws.
                    if (state == CONNECTING) {
                        socket.connect()
                        connectionEstablished()
                    }
                } finally {
                    connectionLock.unlock()
                }

                // Wake up waiters and move to ACTIVE only if nobody closed the connection meanwhile
                if (!lock.withLock {
                            // Signals before checking the state, so waiters wake even when close()
                            // set CLOSED while the connect was in progress.
                            connected.signalAll()
                            if (state != CONNECTING) false else {
                                state = ACTIVE
                                true
                            }
                        }) {
                    return@run
                }

                // `use` closes the socket once the read loop ends or throws.
                socket.use {
                    val buffer = ByteArray(64)
                    var read = 0
                    // read returns -1 at end of stream, which ends the loop; reads that return
                    // zero bytes push nothing.
                    while (read >= 0) {
                        read = it.inputStream.read(buffer)
                        if (read > 0) {
                            this@ConnectionImpl.buffer.push(buffer, 0, read)
                        }
                    }
                    this@ConnectionImpl.buffer.close()
                }
            } catch (t: Throwable) {
                // Catches timeouts, connect failures and read failures alike, and passes the cause
                // to both the buffer and the writer.
                logger.e("Reading error", t)
                this@ConnectionImpl.buffer.error(t)
                writer.error(t)
            }
        }
        lock.withLock {
            state = CLOSED
            connected.signalAll()
        }
        connectionClosed()
        logger.d("Stopping thread")
    }

    /**
     * Marks the connection closed and wakes waiters, but leaves the reference count unchanged.
     */
    override fun close() {
        lock.withLock {
            state = CLOSED
            connected.signalAll()
        }
        socket.close()
        buffer.close()
        writer.close()
    }

    /**
     * Adds the reference first so the worker starts; if the connect ends in CLOSED, the reference
     * is dropped again and an IOException is thrown.
     */
    override fun newReader(): CharacteristicValueReader {
        addReference()
        // Waits, checking the state under the lock, until it is ACTIVE or CLOSED.
        if (state == CONNECTING) {
            lock.withLock {
                while (state == CONNECTING) connected.awaitUninterruptibly()
            }
            if (state == CLOSED) {
                removeReference()
                throw IOException("Connection to $deviceTag can not be established")
            }
        }

        return Reader(buffer.newReader())
    }

    /**
     * Does not wait for the connection; waiting happens on the first write.
     */
    override fun newWriter(): CharacteristicValueWriter {
        val result = Writer(writer)
        addReference()
        return result
    }

    inner class Reader(private var reader: BufferReader?) : CharacteristicValueReader {

        override fun close() {
            // Releases the reference only when the buffer reports the reader as closed; clearing
            // the field makes a repeated close do nothing.
            reader?.let { if (buffer.closeReader(it)) removeReference() }
            reader = null
        }

        /**
         * Returns null once this reader is closed.
         */
        override fun read(): DataChunk? = reader?.let { buffer.read(it) }?.also { chunk -> logger.d("Device <- Peripheral $chunk") }
    }

    inner class Writer(private var writer: DataWriter?) : CharacteristicValueWriter {

        private val isClosed = AtomicBoolean(false)

        override fun close() {
            // compareAndSet ensures that only the first close releases the reference.
            if (isClosed.compareAndSet(false, true)) {
                writer = null
                removeReference()
            }
        }

        /**
         * Blocks until the worker finishes connecting, then writes the whole chunk.
         */
        override fun write(data: DataChunk) {
            if (state == CONNECTING) {
                lock.withLock {
                    while (state == CONNECTING) connected.awaitUninterruptibly()
                }
            }

            writer?.write(data, data.size)
        }
    }

    /**
     * Writes the bytes in [indexFrom, indexTo). On an IOException the error goes to both the
     * writer and the buffer and the socket is closed; true is returned either way.
     */
    private fun onWriteData(writer: DataWriter, data: DataChunk, indexFrom: Int, indexTo: Int): Boolean {
        try {
            socket.outputStream.apply {
                write(data.copyOfRange(indexFrom, indexTo))
                flush()
            }
            logger.d("Device -> Peripheral $data")
        } catch (e: IOException) {
            writer.error(e)
            buffer.error(e)
            socket.close()
        }
        return true
    }

    companion object {
        private const val CONNECTING = 0
        private const val ACTIVE = 1
        private const val CLOSED = 2
    }
}
