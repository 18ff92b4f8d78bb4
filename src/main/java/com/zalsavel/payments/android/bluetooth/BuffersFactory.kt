package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk

internal interface BuffersFactory {
    fun roundBuffer(repeatLastValue: Boolean): DataBuffer
    fun sharedBuffer(fetchData: (DataBuffer) -> Unit): DataBuffer
    fun sharedWriter(write: (DataWriter, DataChunk, Int, Int) -> Boolean): DataWriter
}
