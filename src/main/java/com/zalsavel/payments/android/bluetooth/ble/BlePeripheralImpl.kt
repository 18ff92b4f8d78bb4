/*
 * Gives one BLE device a lazily opened GATT connection that is reused while it reports itself
 * valid. Access to services goes through getGatt. That method checks the cached connection without
 * locking, confirms an unbonded device by scanning, then re-checks under the lock before it
 * creates a connection while holding connectionLock. A Bluetooth state observer tears the cached
 * connection down when the adapter is disabled or stopped. It also blocks new connections until
 * the state returns to Working.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothDevice

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothScannerHelper
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.ScannerType
import com.zalsavel.payments.android.bluetooth.Service

import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class BlePeripheralImpl(bluetooth: Bluetooth,
                                 eventsLoop: EventsLoop,
                                 private val device: BluetoothDevice,
                                 private val scanner: BluetoothScannerHelper,
                                 private val connectionLock: ConnectionLock,
                                 private val gattConnectionFactory: (String) -> GattConnection) : BlePeripheral {
    override val address = device.address

    /**
     * Matches only this device's address; it is used to confirm that an unbonded device is
     * advertising.
     */
    private val filter = ScannerSettings.Builder(ScannerType.LowEnergy).address(device.address).build()

    /**
     * Volatile so the unlocked fast path in getGatt sees connections stored or cleared by other
     * threads.
     */
    @Volatile
    private var _gatt: GattConnection? = null
    private val lock = ReentrantLock()
    @Volatile
    private var isStopped = false

    /**
     * Any read may scan and connect, so it can block and throw.
     */
    override val services: List<Service>
        @Throws(IOException::class, InterruptedException::class)
        get() = getGatt().services


    /**
     * Callbacks run on eventsLoop; the teardown branches hold lock so getGatt cannot return a
     * connection that is being discarded.
     */
    init {
        bluetooth.state.addObserver(object : StateObserver<Bluetooth.State> {
            override fun onNext(state: Bluetooth.State) {
                when (state) {
                    is Bluetooth.State.Disabled -> {
                        lock.withLock {
                            isStopped = true
                            // Disabled calls disable and Stopped calls shutdown; both branches
                            // drop the cached connection.
                            _gatt?.disable()
                            _gatt = null
                        }
                    }
                    is Bluetooth.State.Stopped -> {
                        lock.withLock {
                            isStopped = true
                            _gatt?.shutdown()
                            _gatt = null
                        }
                    }
                    is Bluetooth.State.Working -> isStopped = false
                    else -> {}
                }
            }
        }, eventsLoop)
    }

    @Throws(IOException::class)
    private fun getGatt(): GattConnection {
        if (isStopped) {
            throw IOException("Peripheral is stopped")
        }

        // Fast path: this unlocked check skips the scan and the lock when a valid connection
        // already exists.
        val currentConnection = _gatt
        if(currentConnection != null){
            if (currentConnection.isValid){
                return currentConnection
            }
        }

        // Bonded devices skip the scan; an unbonded one must show up within 40 seconds. Otherwise
        // the call fails, and use closes the scanner either way.
        if (device.bondState != BluetoothDevice.BOND_BONDED) {
            val result = scanner.newScanner(filter).use { scanner ->
                try {
                    scanner.next(40, TimeUnit.SECONDS)
                } catch (e: TimeoutException) {
                    null
                }
            }

            if (result == null) {
                throw IOException("The device lookup failed")
            }
        }

        // Re-check under the lock, since another thread may have connected or the state may have
        // changed during the scan.
        lock.withLock {
            if (isStopped) {
                throw IOException("Peripheral is stopped")
            }

            val lockedConnection = _gatt
            if(lockedConnection != null){
                if (lockedConnection.isValid){
                    return lockedConnection
                }
            }

            // Waits at most 5 seconds for connectionLock before giving up.
            if (connectionLock.lock("BlePeripheral", 5, TimeUnit.SECONDS).not()) {
                throw IOException("GATT connection timeout")
            }

            try {
                // The factory gets the device name, or the address when the name is null. On
                // success connectionLock stays held.
                return gattConnectionFactory(device.name ?: device.address).also {
                    _gatt = it
                }
            } catch (e: Exception) {
                this.connectionLock.unlock()
                throw e
            }
        }
    }
}
