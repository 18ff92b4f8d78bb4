package com.zalsavel.payments.android.bluetooth.classic

/**
 * The platform's classic Bluetooth discovery.
 */
interface PlatformScannerWrapper {
    fun start(): Boolean

    fun stop()
}
