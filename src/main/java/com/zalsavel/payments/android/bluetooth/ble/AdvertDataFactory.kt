package com.zalsavel.payments.android.bluetooth.ble

/**
 * Reads the advertising record of a low-energy device.
 */
internal interface AdvertDataFactory {
    fun create(data: ByteArray?): AdvertData
}
