package com.zalsavel.payments.android.readers.vendors.datecs

import java.util.concurrent.atomic.AtomicInteger

/**
 * The sequence numbers of the commands sent to a reader, so that responses can be paired with them.
 */
internal interface SequenceNumber {
    fun nextValue(): Short
}

internal interface SequenceCounter {
    fun incrementAndGet(): Int

    fun compareAndSet(expected: Int, value: Int): Boolean
}

internal class SequenceCounterImpl(initial: Int) : SequenceCounter {
    /**
     * Starts one below initial so that the first incrementAndGet returns initial itself. For
     * initial 1, the counter starts at 0 and the first call returns 1.
     */
    private val counter = AtomicInteger(initial - 1)

    override fun incrementAndGet(): Int = counter.incrementAndGet()

    override fun compareAndSet(expected: Int, value: Int): Boolean = counter.compareAndSet(expected, value)
}
