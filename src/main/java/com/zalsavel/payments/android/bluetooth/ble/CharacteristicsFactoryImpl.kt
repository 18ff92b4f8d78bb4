/*
 * Builds the concrete characteristic classes behind the factory interface. Each method constructs
 * and returns one new object, passing this factory's GattConnection and BuffersFactory along
 * unchanged, so every characteristic it creates shares the same connection and buffers factory.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import com.zalsavel.payments.android.bluetooth.BuffersFactory

internal class CharacteristicsFactoryImpl(
    private val gatt: GattConnection,
    private val factory: BuffersFactory
) : CharacteristicsFactory {

    /**
     * Read-only characteristics take no mtu.
     */
    override fun createReadable(characteristic: BluetoothGattCharacteristic): BleCharacteristic =
        ReadableBleCharacteristic(
            gatt = gatt,
            characteristic = characteristic,
            factory = factory
        )

    /**
     * The caller's mtu goes straight to the characteristic; it is 20 when the interface default
     * applies.
     */
    override fun createWritable(characteristic: BluetoothGattCharacteristic, mtu: Int): BleCharacteristic =
        WritableBleCharacteristic(
            gatt = gatt,
            characteristic = characteristic,
            factory = factory,
            mtu = mtu
        )

    override fun createReadableWriteable(
        characteristic: BluetoothGattCharacteristic,
        mtu: Int
    ): BleCharacteristic = ReadableWritableBleCharacteristic(
        gatt = gatt,
        characteristic = characteristic,
        factory = factory,
        mtu = mtu
    )

    /**
     * repeatLastValue is handed on under the constructor name repeatLast.
     */
    override fun createStreamable(
        characteristic: BluetoothGattCharacteristic,
        repeatLastValue: Boolean
    ): BleCharacteristic = StreamableBleCharacteristic(
        gatt = gatt,
        characteristic = characteristic,
        factory = factory,
        repeatLast = repeatLastValue
    )

    /**
     * BleServiceImpl uses this for READ | WRITE | NOTIFY characteristics, passing repeatLastValue
     * false when the characteristic can indicate.
     */
    override fun createStreamableWritable(
        characteristic: BluetoothGattCharacteristic,
        repeatLastValue: Boolean,
        mtu: Int
    ): BleCharacteristic = StreamableWritableBleCharacteristic(
        gatt = gatt,
        characteristic = characteristic,
        factory = factory,
        repeatLast = repeatLastValue
    )
}
