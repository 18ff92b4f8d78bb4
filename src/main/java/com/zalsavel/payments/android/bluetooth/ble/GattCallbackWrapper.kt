/*
 * Receives BluetoothGatt callbacks on whatever thread the Bluetooth stack uses and reposts each
 * one onto the given Handler. As a result, GattConnectionCallbacks methods run in arrival order on
 * that handler's thread. Characteristic values are captured before posting. Change, connection,
 * descriptor and discovery events are also logged with the device address.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Handler
import com.zalsavel.android.commons.util.Log

internal class GattCallbackWrapper(
    private val handler: Handler,
    private val callback: GattConnectionCallbacks
) : BluetoothGattCallback() {

    override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
        Log.bluetoothGattWrapper.d("Characteristic changed: ${characteristic?.uuid} device: ${gatt?.device?.address}")
        // The value is read now, not inside the posted block, because the characteristic object is
        // shared and a later callback may replace its value before the handler runs.
        val value = characteristic?.value
        handler.post {
            // service and uuid are read when the block runs; a null characteristic yields nulls
            // for all three arguments.
            callback.onCharacteristicChanged(characteristic?.service, characteristic?.uuid, value)
        }
    }

    /**
     * Unlike the other callbacks, reads and writes are not logged.
     */
    override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        val value = characteristic?.value
        handler.post {
            // The status is passed on unchecked, so the callback decides what counts as failure.
            callback.onCharacteristicRead(status, characteristic?.service, characteristic?.uuid, value)
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        val value = characteristic?.value
        handler.post {
            callback.onCharacteristicWrite(status, characteristic?.service, characteristic?.uuid, value)
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        Log.bluetoothGattWrapper.d("New connection state for [${gatt?.device?.address}] state: $newState, status $status")
        handler.post {
            // The raw state and status integers are forwarded without interpretation.
            callback.onConnectionStateChange(gatt, status, newState)
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        Log.bluetoothGattWrapper.d("Descriptor updated: ${descriptor?.uuid} device: ${gatt?.device?.address}")
        handler.post {
            callback.onDescriptorWrite(gatt, descriptor, status)
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        Log.bluetoothGattWrapper.d("Services discovered: $status device: ${gatt?.device?.address}")
        handler.post {
            callback.onServicesDiscovered(gatt, status)
        }
    }
}
