/*
 * Creates a BleCharacteristic variant for a GATT characteristic, with one method per supported
 * combination of read, write and stream access.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic

interface CharacteristicsFactory {
    fun createReadable(
        characteristic: BluetoothGattCharacteristic
    ): BleCharacteristic

    /**
     * Where a method takes mtu, it defaults to 20 when the caller omits it.
     */
    fun createWritable(
        characteristic: BluetoothGattCharacteristic,
        mtu: Int = 20
    ): BleCharacteristic

    fun createReadableWriteable(
        characteristic: BluetoothGattCharacteristic,
        mtu: Int = 20
    ): BleCharacteristic

    /**
     * repeatLastValue has no default, so every caller must choose it.
     */
    fun createStreamable(
        characteristic: BluetoothGattCharacteristic,
        repeatLastValue: Boolean
    ): BleCharacteristic

    fun createStreamableWritable(
        characteristic: BluetoothGattCharacteristic,
        repeatLastValue: Boolean,
        mtu: Int = 20
    ): BleCharacteristic
}
