/*
 * Creates BleServiceImpl instances for GATT services, passing along the characteristics factory.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattService

internal class ServicesFactoryImpl : ServicesFactory {
    override fun create(service: BluetoothGattService, factory: CharacteristicsFactory): BleService {
        return BleServiceImpl(service, factory)
    }

}
