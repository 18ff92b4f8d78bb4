/*
 * Extends Bluetooth with a single action() input, so the state machine is driven by Action
 * messages. The actions cover adapter power, lifecycle (Resume, Pause, PermissionChange), bonding,
 * scanning and connecting. Bond carries the requesting BondingLock, as State.Bonding does. Bonded
 * ends a bond attempt for an address. BondState passes on a raw bond-state integer.
 */
package com.zalsavel.payments.android.bluetooth

interface BluetoothController : Bluetooth {
    sealed class Action {
        object TurnOff : Action() { override fun toString() = "TurnOff" }
        object TurnOn : Action() { override fun toString() = "TurnOn" }
        object Resume : Action() { override fun toString() = "Resume" }
        object PermissionChange : Action() { override fun toString() = "PermissionChange" }
        object Pause : Action() { override fun toString() = "Pause" }

        class Bond(internal val address: String, internal val lock: BondingLock) : Action() {
            override fun toString() = "Bond[$address]"
        }

        class Bonded(internal val address: String) : Action() {
            override fun toString() = "Bonded[$address]"
        }

        class BondState(internal val address: String, internal val state: Int) : Action() {
            override fun toString() = "BondState[$address, $state]"
        }

        object StartLowEnergyScan : Action() { override fun toString() = "StartLowEnergyScan" }
        object StopLowEnergyScan : Action() { override fun toString() = "StopLowEnergyScan" }

        object StartClassicScan : Action() { override fun toString() = "StartClassicScan" }
        object StopClassicScan : Action() { override fun toString() = "StopClassicScan" }

        class Connect(internal val address: String) : Action() {
            override fun toString() = "Connect [$address]"
        }

        class Connected(internal val address: String) : Action() {
            override fun toString() = "Connected [$address]"
        }
    }

    /**
     * BondingLockImpl sends Bond whenever it sees the Working state, and sends Bonded when its
     * wait ends, whatever the outcome.
     */
    fun action(action: Action)
}
