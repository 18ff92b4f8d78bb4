/*
 * XORs size bytes, starting at offset, into one checksum byte. For example, 0x01 and 0x03 give
 * 0x02, and an empty range gives 0.
 */
package com.zalsavel.payments.android.readers

internal fun ByteArray.calculateXorChecksum(offset: Int = 0, size: Int = this.size - offset): Byte =
    asSequence().drop(offset).take(size).fold(0) { acc, byte -> acc.xor(byte.toInt() and 0xFF) }
        .toByte()
