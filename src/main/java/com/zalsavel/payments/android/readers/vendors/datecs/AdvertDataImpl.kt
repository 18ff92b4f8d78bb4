package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.readers.core.ReaderColor

internal class AdvertDataImpl(data: ByteArray) : AdvertData {

    override val powerState: ReaderPowerState

    override val color: ReaderColor

    init {
        // An empty payload falls back to 0x7f, which decodes as PowerOff and Unknown color.
        val value = data.getOrElse(0) { 0x7f }.toInt()
        // Bits 5-6 hold the power state; for example 0x21 gives 1 (PowerOn) and color 1 (Black).
        powerState = when ((value shr 5) and 0x03) {
            0 -> ReaderPowerState.PowerOff
            1 -> ReaderPowerState.PowerOn
            else -> ReaderPowerState.PowerOff
        }
        color = when (value and 0x1f) {
            0 -> ReaderColor.White
            1 -> ReaderColor.Black
            2 -> ReaderColor.Ocean
            else -> ReaderColor.Unknown
        }
    }
}
