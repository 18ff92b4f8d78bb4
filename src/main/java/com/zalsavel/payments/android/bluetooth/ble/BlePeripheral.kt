/*
 * Builds BLE peripherals, with both create functions returning a BlePeripheralImpl from the same
 * Bluetooth, scanner, connection lock and device. The public one uses Bluetooth.eventsLoop and a
 * factory that opens a GattConnection for the given name. The internal one takes the events loop
 * and the connection factory from the caller.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothScannerHelper
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.Peripheral

interface BlePeripheral : Peripheral {
    companion object {
        fun create(
                context: Context,
                bluetooth: Bluetooth,
                scanner: BluetoothScannerHelper,
                connectionLock: ConnectionLock,
                device: BluetoothDevice): BlePeripheral {

            // Each call builds a new GattConnection for the given name, sharing this context,
            // device and connectionLock.
            val gattConnectionFactory = { name: String -> GattConnection(name, context, device, connectionLock) }

            return BlePeripheralImpl(
                    bluetooth,
                    Bluetooth.eventsLoop,
                    device,
                    scanner,
                    connectionLock,
                    gattConnectionFactory)
        }

        /**
         * Same wiring as the public create, but the caller supplies the GattConnection factory and
         * events loop instead of the context.
         */
        internal fun create(
                bluetooth: Bluetooth,
                scanner: BluetoothScannerHelper,
                connectionLock: ConnectionLock,
                device: BluetoothDevice,
                gattConnectionFactory: (String) -> GattConnection,
                eventsLoop: EventsLoop): BlePeripheral {
            return BlePeripheralImpl(bluetooth, eventsLoop, device, scanner, connectionLock, gattConnectionFactory)
        }
    }
}
