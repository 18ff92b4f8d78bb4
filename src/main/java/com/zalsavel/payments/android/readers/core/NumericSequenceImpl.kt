/*
 * Encodes a non-negative Long as packed BCD into a fixed-size slice of a byte array.
 */
package com.zalsavel.payments.android.readers.core

internal class NumericSequenceImpl(private val input: Long) : NumericSequence {
    init {
        // Zero is accepted and encodes as all-zero bytes.
        if (input < 0) throw IllegalArgumentException("Only positive values are allowed")
    }

    // Packs the value as BCD, two decimal digits per byte, right-aligned in the destination range
    override fun encode(dest: ByteArray, offset: Int, size: Int) {
        val array = ByteArray(size)
        var idx = array.lastIndex
        var value = input
        // Example: 1234 with size 3 gives 0x00 0x12 0x34. Any digits that don't fit in size bytes
        // are dropped.
        while (value > 0 && idx >= 0) {
            value.let {
                val digit1 = it % 100 % 10
                val digit2 = it % 100 / 10
                array[idx--] = (digit2 * 0x10 + digit1).toByte()
                value /= 100L
            }
        }
        // The whole scratch array is copied, so leading bytes in dest are zeroed.
        System.arraycopy(array, 0, dest, offset, size)
    }

}
