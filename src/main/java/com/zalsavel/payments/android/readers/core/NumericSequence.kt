/*
 * Holds a number that can be written into a byte range.
 */
package com.zalsavel.payments.android.readers.core

interface NumericSequence {
    companion object {
        fun of(value: Long): NumericSequence = NumericSequenceImpl(value)
    }

    fun encode(dest: ByteArray, offset: Int, size: Int)
}
