package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk
import java.io.Closeable
import java.io.IOException
import java.util.UUID

interface Characteristic : Closeable {
    val uuid: UUID
}

/**
 * Reads the characteristic's values: each reader gets every value from the moment it was made.
 */
interface CharacteristicValueReader : Closeable {
    @Throws(IOException::class, InterruptedException::class)
    fun read(): DataChunk?
}

interface ReadableCharacteristic : Characteristic {
    @Throws(IOException::class)
    fun newReader(): CharacteristicValueReader
}

/**
 * A characteristic whose values arrive as a stream (notifications, or a serial link).
 */
interface StreamableCharacteristic : ReadableCharacteristic

interface WritableCharacteristic : Characteristic {
    @Throws(IOException::class)
    fun newWriter(): CharacteristicValueWriter
}
