/*
 * Serialises writes from many threads into one ordered stream of chunks. Each write call takes a
 * ticket, and only the ticket equal to currentTicket sends data, so calls complete in arrival
 * order. A false result from the write function pauses that call until verify, error or close
 * signals, or until ten seconds pass. A timeout or reported error makes every pending write throw.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk

import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The function gets this writer, the chunk and start and end offsets; pos advances whatever it
 * returns, so false never resends a range and only delays the next one.
 */
internal class SharedDataWriter(private val write: (DataWriter, DataChunk, Int, Int) -> Boolean) : DataWriter {
    /**
     * Fair, so waiting threads take the lock roughly in arrival order.
     */
    private val lock = ReentrantLock(true)
    private val ready = lock.newCondition()

    private var currentTicket = 0

    private var nextTicket = 0

    /**
     * Once set it is never cleared here, so every later write fails too.
     */
    private var error: Throwable? = null

    private var isClosed = false

    override fun error(t: Throwable) = lock.withLock {
        error = t
        ready.signalAll()
    }

    /**
     * Wakes a writer paused after a false result so it can send its next range.
     */
    override fun verify() {
        lock.withLock {
            ready.signalAll()
        }
    }

    /**
     * Waiting writes leave the loop and return normally, even if bytes remain unsent.
     */
    override fun close() {
        lock.withLock {
            isClosed = true
            ready.signalAll()
        }
    }

    @Throws(IOException::class)
    override fun write(bytes: DataChunk, chunkSize: Int) {
        lock.withLock {
            val ticket = nextTicket
            // Wraps to 0, matching the wrap of currentTicket, so tickets stay comparable past
            // Int.MAX_VALUE.
            nextTicket = if (nextTicket == Int.MAX_VALUE) {
                0
            } else {
                nextTicket + 1
            }

            var pos = 0

            while (isClosed.not()) {
                if (error != null) {
                    throw IOException("Can't write data.", error)
                }

                // For example, 50 bytes with chunkSize 20 send ranges 0–20, 20–40 and 40–50; the
                // next pass sees pos == 50 and hands over the turn.
                val written = if (ticket == currentTicket) {
                    if (pos == bytes.size) {
                        currentTicket = if (currentTicket == Int.MAX_VALUE) {
                            0
                        } else {
                            currentTicket + 1
                        }
                        ready.signalAll()
                        return
                    }

                    val len = minOf(chunkSize, bytes.size - pos)
                    val chunkWritten = this.write(this, bytes, pos, pos + len)
                    pos += len
                    chunkWritten
                } else {
                    false
                }

                // On timeout the error is shared with all waiters, so writers holding later
                // tickets also throw.
                if (written.not() && ready.await(10L, TimeUnit.SECONDS).not()) {
                    error = TimeoutException()
                    ready.signalAll()
                }
            }
        }
    }
}
