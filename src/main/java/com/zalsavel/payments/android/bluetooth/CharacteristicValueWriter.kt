/*
 * Closeable sink for DataChunk values that reports write failures as IOException.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk
import java.io.Closeable
import java.io.IOException

interface CharacteristicValueWriter : Closeable {
    @Throws(IOException::class)
    fun write(data: DataChunk)
}
