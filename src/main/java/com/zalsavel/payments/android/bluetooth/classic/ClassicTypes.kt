package com.zalsavel.payments.android.bluetooth.classic

import com.zalsavel.payments.android.bluetooth.Service
import com.zalsavel.payments.android.bluetooth.StreamableCharacteristic
import com.zalsavel.payments.android.bluetooth.WritableCharacteristic
import java.io.IOException
import java.util.UUID

/**
 * A serial (RFCOMM) channel of a classic device, opened on the link when first read or written.
 */
interface ClassicCharacteristic : StreamableCharacteristic, WritableCharacteristic {
    fun onLinkStateChanged(state: Int)
}

interface ClassicService : Service {
    fun onLinkStateChanged(state: Int)
}

interface ServiceFactory {
    fun create(uuid: UUID): ClassicService
}

interface CharacteristicsFactory {
    fun create(uuid: UUID): ClassicCharacteristic
}

class DeviceIsNotBondedException : IOException("The device is not bonded")
