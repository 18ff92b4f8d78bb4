/*
 * Closeable link to a device that hands out value readers and writers.
 */
package com.zalsavel.payments.android.bluetooth.classic

import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import java.io.Closeable

internal interface Connection : Closeable {

    fun newReader(): CharacteristicValueReader

    fun newWriter(): CharacteristicValueWriter
}
