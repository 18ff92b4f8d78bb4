/*
 * Blocking bond request for one device: bond waits up to the timeout and throws IOException on
 * failure, while onBondStateChanged feeds system bond-state updates to the waiting call.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.thread.EventsLoop
import java.io.IOException
import java.util.concurrent.TimeUnit

interface BondingLock {
    @Throws(IOException::class)
    fun bond(timeout: Long, timeUnit: TimeUnit): Boolean
    fun onBondStateChanged(state: Int)

    companion object {
        fun create(device: BluetoothDevice, bluetooth: BluetoothController, eventsLoop: EventsLoop = Bluetooth.eventsLoop): BondingLock =
            BondingLockImpl(bluetooth, eventsLoop, device)
    }
}
