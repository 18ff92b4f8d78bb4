/*
 * Wraps one discovered GATT service, turning each of its characteristics into a BleCharacteristic
 * chosen by property bits. Incoming values, errors and write completions are routed to the
 * matching wrapper by UUID. The list is built once, at construction, and every later lookup and
 * close works on that same list.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.zalsavel.payments.android.bluetooth.Characteristic
import java.util.UUID

internal class BleServiceImpl(
    service: BluetoothGattService,
    private val factory: CharacteristicsFactory
) : BleService {

    override val uuid: UUID = service.uuid

    /**
     * Characteristics that match none of the masks below map to null and are dropped, so they
     * never receive deliveries; for example, NOTIFY or INDICATE alone has no READ or WRITE bit.
     */
    private val _characteristics: List<BleCharacteristic> = service.characteristics.asSequence()
        .mapNotNull { characteristic ->
            val isIndicate =
                characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0
            // Masks run from widest to narrowest and the first match wins, since properties 26
            // also satisfy 18, 10, 8 and READ. Example: WRITE | NOTIFY (24) fails 26, 18 and 10
            // and becomes a plain writable. Indication-capable characteristics get repeatLastValue
            // false.
            when {
                // READ | WRITE | NOTIFY
                isSet(characteristic.properties, 26) ->
                    factory.createStreamableWritable(characteristic, repeatLastValue = !isIndicate)
                // READ | NOTIFY
                isSet(characteristic.properties, 18) ->
                    factory.createStreamable(characteristic, repeatLastValue = !isIndicate)
                // READ | WRITE
                isSet(characteristic.properties, 10) ->
                    factory.createReadableWriteable(characteristic)
                // WRITE
                isSet(characteristic.properties, 8) ->
                    factory.createWritable(characteristic)
                isSet(characteristic.properties, BluetoothGattCharacteristic.PROPERTY_READ) ->
                    factory.createReadable(characteristic)
                else -> null
            }
        }
        .toList()

    override val characteristics: List<Characteristic>
        get() = _characteristics

    override fun close() {
        // The list is not cleared, so deliveries after close still reach the closed
        // characteristics.
        _characteristics.forEach { it.close() }
    }

    override fun deliverError(uuid: UUID, error: Throwable) {
        // Only the first characteristic with this UUID is notified; an unknown UUID is ignored.
        _characteristics.find { it.uuid == uuid }?.deliverError(error)
    }

    override fun deliverValue(uuid: UUID, value: ByteArray?) {
        // A null value is dropped before lookup and never reaches a characteristic.
        value?.let { v -> _characteristics.find { it.uuid == uuid }?.deliverValue(v) }
    }

    override fun deliverWriteFinished(uuid: UUID) {
        _characteristics.find { it.uuid == uuid }?.deliverWriteFinished()
    }

    /**
     * Whether every property bit of the mask is set, e.g. 26 for READ | WRITE | NOTIFY.
     */
    private fun isSet(properties: Int, mask: Int) = properties and mask == mask
}
