/*
 * Contract for a buffer that receives pushed bytes and errors and hands them as chunks to several
 * independent readers until closed.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk
import java.io.Closeable
import java.io.IOException

interface DataBuffer : Closeable {
    @Throws(IOException::class, InterruptedException::class)
    fun read(reader: BufferReader): DataChunk?
    fun push(data: ByteArray, offset: Int = 0, size: Int = data.size)

    fun error(error: Throwable)

    fun newReader(): BufferReader
    fun closeReader(reader: BufferReader): Boolean
}
