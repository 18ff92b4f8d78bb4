/*
 * Provides clock, device info and Bluetooth access, each created lazily on first request and then
 * reused by this instance. Device info reads android.os.Build through a BuildInfo adapter whose
 * getters query Build on every access.
 */
package com.zalsavel.android.commons.util

import android.os.Build
import java.util.Locale

class PlatformImpl :
    Platform {
    /**
     * JvmName renames the delegated property's getter so it does not clash with getClock().
     */
    @get:JvmName("lazyClock")
    private val clock : PlatformClock by lazy { PlatformSystemClock()}

    @get:JvmName("lazyInfo")
    private val info : PlatformInfo by lazy { PlatformInfoFromBuild(object: BuildInfo {
        override val brand: String
            get() = Build.BRAND
        override val device: String
            get() = Build.DEVICE
        // Each access returns a new lambda, so the locale is read only when it is invoked.
        override val localeProvider: () -> String
            get() = { Locale.getDefault().toString() }
        override val manufacturer: String
            get() = Build.MANUFACTURER
        override val model: String
            get() = Build.MODEL
        override val product: String
            get() = Build.PRODUCT
        override val versionCode: Int
            get() = Build.VERSION.SDK_INT
    }) }

    @get:JvmName("lazyBluetooth")
    private val bluetooth: BluetoothInfo by lazy { BluetoothInfoImpl() }

    override fun getClock() :PlatformClock {
        return clock
    }

    override fun getInfo() : PlatformInfo {
        return info
    }

    override fun getBluetooth(): BluetoothInfo {
        return bluetooth
    }
}
