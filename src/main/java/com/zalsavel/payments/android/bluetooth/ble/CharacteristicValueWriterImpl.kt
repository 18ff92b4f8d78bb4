/*
 * Forwards data chunks to a DataWriter, together with the given MTU, until closed, and then runs
 * releaseUsage exactly once.
 */
package com.zalsavel.payments.android.bluetooth.ble

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.DataWriter
import com.zalsavel.payments.android.core.DataChunk
import java.util.concurrent.atomic.AtomicBoolean

internal class CharacteristicValueWriterImpl(
    writer: DataWriter,
    private val mtu: Int,
    private val releaseUsage: () -> Unit
) : CharacteristicValueWriter {

    private var writer: DataWriter? = writer
    private val isClosed: AtomicBoolean = AtomicBoolean(false)

    override fun close() {
        // The compare-and-set lets only the first of repeated or concurrent close calls release
        // the usage.
        if (isClosed.compareAndSet(false, true)) {
            writer = null
            releaseUsage()
        }
    }

    override fun write(data: DataChunk) {
        // After close the writer is null, so writes are dropped.
        writer?.write(data, mtu)
    }
}
