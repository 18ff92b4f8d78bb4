/*
 * Contract for writing a DataChunk with an mtu value, plus verify, error reporting and closing.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk
import java.io.Closeable
import java.io.IOException

interface DataWriter : Closeable {
    @Throws(IOException::class)
    fun write(data: DataChunk, mtu: Int)
    fun verify()
    fun error(error: Throwable)
}
