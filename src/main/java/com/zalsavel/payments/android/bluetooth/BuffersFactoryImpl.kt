/*
 * Default BuffersFactory: each call builds a new RoundBuffer, SharedBuffer or SharedDataWriter and
 * passes the flag or callback straight through.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk

internal class BuffersFactoryImpl : BuffersFactory {
    override fun roundBuffer(repeatLastValue: Boolean): DataBuffer = RoundBuffer(repeatLastValue)
    override fun sharedBuffer(fetchData: (DataBuffer) -> Unit): DataBuffer = SharedBuffer(fetchData)
    override fun sharedWriter(write: (DataWriter, DataChunk, Int, Int) -> Boolean): DataWriter = SharedDataWriter(write)
}
