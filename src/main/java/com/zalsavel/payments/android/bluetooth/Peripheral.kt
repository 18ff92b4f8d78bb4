package com.zalsavel.payments.android.bluetooth

import java.io.IOException

/**
 * A remote Bluetooth device; its services are discovered (and the link opened) on first use.
 */
interface Peripheral {
    val address: String

    val services: List<Service>
        @Throws(IOException::class, InterruptedException::class) get
}
