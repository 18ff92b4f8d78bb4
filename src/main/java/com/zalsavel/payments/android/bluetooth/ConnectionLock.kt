/*
 * Contract for waiting until Bluetooth connects to one address: lock waits up to a timeout and
 * reports success, unlock releases, and create builds the events-loop-backed implementation.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.android.commons.thread.EventsLoop
import java.io.IOException
import java.util.concurrent.TimeUnit

interface ConnectionLock {

    @Throws(
        IOException::class
    )
    fun lock(
        tag: String,
        timeout: Long,
        timeUnit: TimeUnit
    ): Boolean

    fun unlock()

    companion object {
        fun create(
            address: String,
            bluetooth: BluetoothController,
            eventsLoop: EventsLoop = Bluetooth.eventsLoop
        ): ConnectionLock {
            return ConnectionLockImpl(address, bluetooth, eventsLoop)
        }
    }
}
