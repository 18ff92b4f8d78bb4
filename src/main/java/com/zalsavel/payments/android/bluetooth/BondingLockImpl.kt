/*
 * Bonds a device by blocking the caller on a condition while a Bluetooth state observer, run on
 * the events loop, drives the work. When the state is Working, the observer asks the controller to
 * Bond. When the state is Bonding for this device, it finishes if the device is already bonded, or
 * else calls createBond. Disabled, Stopped or a failed createBond end the wait with an error.
 * bondState is read and written only under the ReentrantLock.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class BondingLockImpl(
    private val bluetooth: BluetoothController,
    private val eventsLoop: EventsLoop,
    private val device: BluetoothDevice
) : BondingLock {
    private val lock = ReentrantLock()
    private val condition = lock.newCondition()

    /**
     * State of this lock; bond accepts only BOND_NONE and always resets it there on exit.
     */
    private var bondState = BOND_NONE

    private val observer = object : StateObserver<Bluetooth.State> {
        override fun onNext(state: Bluetooth.State) {
            when (state) {
                is Bluetooth.State.Disabled -> onDisabled()
                is Bluetooth.State.Stopped -> onStopped()
                is Bluetooth.State.Working -> onWorking()
                is Bluetooth.State.Bonding -> onBonding(state)
                else -> {}
            }
        }
    }

    private fun onBonding(state: Bluetooth.State.Bonding) {
        if (state.address != device.address) return

        lock.withLock {
            if (bondState != BOND_BONDING) {
                return
            }

            // A device already in BluetoothDevice.BOND_BONDING matches no branch, so the wait
            // continues until onBondStateChanged signals.
            when (device.bondState) {
                BluetoothDevice.BOND_BONDED -> {
                    bondState = BOND_NONE
                    condition.signalAll()
                }

                BluetoothDevice.BOND_NONE -> {
                    if (!device.createBond()) {
                        bondState = BOND_ERROR
                        condition.signalAll()
                    }
                }
            }
        }
    }

    private fun onDisabled() {
        lock.withLock {
            if (bondState != BOND_BONDING) {
                return
            }

            bondState = BOND_ERROR
            condition.signalAll()
        }
    }

    private fun onStopped() {
        lock.withLock {
            if (bondState != BOND_BONDING) {
                return
            }

            bondState = BOND_ERROR
            condition.signalAll()
        }
    }

    private fun onWorking() {
        bluetooth.action(BluetoothController.Action.Bond(device.address, this))
    }

    @Throws(IOException::class)
    override fun bond(timeout: Long, timeUnit: TimeUnit): Boolean {
        lock.withLock {
            // A second call while a bond is pending on this instance fails at once with
            // AssertionError instead of waiting.
            if (bondState != BOND_NONE) {
                throw AssertionError("Nested bond attempt")
            }

            bondState = BOND_BONDING

            bluetooth.state.addObserver(observer, eventsLoop)

            try {
                if (!condition.await(timeout, timeUnit)) {
                    return false
                }

                if (bondState == BOND_ERROR) {
                    throw IOException("Failed to switch to bonding state")
                }
            } catch (e: InterruptedException) {
                throw IOException(e)
            } finally {
                bluetooth.state.removeObserver(observer)
                bluetooth.action(BluetoothController.Action.Bonded(device.address))
                bondState = BOND_NONE
            }

            return true
        }
    }

    override fun onBondStateChanged(state: Int) {
        // Ignores the intermediate bonding state; any other system value wakes the waiting bond
        // call without changing bondState.
        if (state == BluetoothDevice.BOND_BONDING) {
            return
        }

        lock.withLock {
            if (bondState != BOND_BONDING) {
                return
            }

            condition.signalAll()
        }
    }

    companion object {
        // States of this lock, not the BluetoothDevice bond states
        private const val BOND_NONE = 0
        private const val BOND_BONDING = 1
        private const val BOND_ERROR = 3
    }
}
