/*
 * Declares the public Bluetooth entry point: an observable state machine and the operations to
 * scan, build Peripheral objects, bond and start or stop. Bonding, StoppingLowEnergyScan,
 * StoppingClassicScan and Connecting carry a nextState, so a transient step records the state to
 * move on to once it completes. The companion holds one shared events loop named "bluetooth",
 * which BondingLock.create uses by default. create() wires a BluetoothImpl with the platform
 * helper and a new broadcasts receiver.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import java.util.concurrent.TimeUnit

interface Bluetooth {
    sealed class State {
        object Denied : State() { override fun toString() = "Denied" }
        object Disabled : State() { override fun toString() = "Disabled" }
        object Stopped : State() { override fun toString() = "Stopped" }
        object Working : State() { override fun toString() = "Working" }

        /**
         * Bonding carries the address and the BondingLock of the request, so an observer such as
         * BondingLockImpl can tell whether the bond is for its own device.
         */
        class Bonding(internal val address: String, internal val lock: BondingLock, internal val nextState: State) : State() {
            override fun toString() = "Bonding($address)"
        }

        object LowEnergyScanning : State() { override fun toString() = "LowEnergyScanning" }
        object ClassicScanning : State() { override fun toString() = "ClassicScanning" }
        class StoppingLowEnergyScan(internal val nextState: State) : State() { override fun toString() = "StoppingLowEnergyScan  [$nextState]" }
        class StoppingClassicScan(internal val nextState: State) : State() { override fun toString() = "StoppingClassicScan [$nextState]" }
        class Connecting(internal val address: String, internal val nextState: State) : State() { override fun toString() = "Connecting[$address]" }
    }

    val state: com.zalsavel.android.commons.state.State<State>

    fun scan(settings: ScannerSettings): BluetoothScanner
    fun peripheral(device: BluetoothDevice): Peripheral
    fun peripheral(address: String, type: Int): Peripheral
    fun bondWith(peripheral: Peripheral, timeout: Long, timeUnit: TimeUnit): BondResult

    fun start()
    fun stop()

    companion object {
        internal val eventsLoop = EventsLoop.create("bluetooth")

        fun create(context: Context): Bluetooth {
            return BluetoothImpl(context, Platform, BluetoothBroadcastsReceiver())
        }
    }
}
