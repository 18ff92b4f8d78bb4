/*
 * Hands out wrapping sequence numbers from a shared counter. Each call increments the counter, and
 * once the result reaches maxValue the counter is reset to minValue, so results stay below 128 by
 * default.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

internal class SequenceNumberImpl(private val minValue: Int = 1,
                                  private val maxValue: Int = 128,
                                  private val sequence: SequenceCounter = SequenceCounterImpl(minValue)) : SequenceNumber {
    override fun nextValue(): Short {
        var value = sequence.incrementAndGet()

        while (value >= maxValue) {
            // If another caller moved the counter first, the swap fails, and the loop increments
            // again and rechecks.
            if (sequence.compareAndSet(value, minValue)) {
                return minValue.toShort()
            } else {
                value = sequence.incrementAndGet()
            }
        }

        return value.toShort()
    }
}
