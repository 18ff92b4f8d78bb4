/*
 * Declares the classic Bluetooth peripheral contract: callers drive bonding through bond, while
 * platform callbacks for finished SDP discovery and link state changes come in through
 * onServicesDiscovered and onLinkStateChanged. The companion factory builds the internal
 * implementation with defaults.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.BluetoothInfo
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.BondResult
import com.zalsavel.payments.android.bluetooth.BondingLock
import com.zalsavel.payments.android.bluetooth.Peripheral
import java.util.concurrent.TimeUnit

interface ClassicPeripheral : Peripheral {

    fun onServicesDiscovered()

    fun onLinkStateChanged(state: Int)

    fun bond(timeout: Long, timeUnit: TimeUnit): BondResult

    companion object {

        /**
         * Defaults resolve left to right, so a caller-supplied eventsLoop also feeds the default
         * BondingLock; unless overridden, service discovery waits at most 30 seconds.
         */
        fun create(
            bluetooth: BluetoothController,
            bluetoothInfo: BluetoothInfo,
            device: BluetoothDevice,
            factory: ServiceFactory,
            eventsLoop: EventsLoop = Bluetooth.eventsLoop,
            bondLock: BondingLock = BondingLock.create(device, bluetooth, eventsLoop),
            discoveryTimeout: Long = 30L,
            discoveryTimeoutUnits: TimeUnit = TimeUnit.SECONDS
        ): ClassicPeripheral {
            return ClassicPeripheralImpl(
                bluetooth,
                bluetoothInfo,
                device,
                factory,
                bondLock,
                discoveryTimeout,
                discoveryTimeoutUnits,
                eventsLoop
            )
        }
    }
}
