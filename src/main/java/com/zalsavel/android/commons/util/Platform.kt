package com.zalsavel.android.commons.util

interface Platform {
    fun getClock() : PlatformClock

    fun getInfo() : PlatformInfo

    fun getBluetooth() : BluetoothInfo

    val clock: PlatformClock get() = getClock()

    val info: PlatformInfo get() = getInfo()

    val bluetooth: BluetoothInfo get() = getBluetooth()

    /**
     * The companion delegates to one PlatformImpl, so Platform.getClock() and the other calls work
     * without an instance.
     */
    companion object: Platform by PlatformImpl()
}
