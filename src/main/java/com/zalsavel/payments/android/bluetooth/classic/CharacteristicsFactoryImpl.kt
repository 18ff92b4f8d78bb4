/*
 * Creates classic characteristics by UUID, and every one of them shares the device and connection
 * lock given to the factory.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothDevice

import com.zalsavel.payments.android.bluetooth.ConnectionLock

import java.util.UUID

internal class CharacteristicsFactoryImpl(
    private val device: BluetoothDevice,
    private val connectionLock: ConnectionLock,
) : CharacteristicsFactory {
    /**
     * No caching is done, so asking twice for the same UUID yields two separate instances.
     */
    override fun create(uuid: UUID): ClassicCharacteristic
            = ClassicCharacteristicImpl(device, uuid, connectionLock)
}
