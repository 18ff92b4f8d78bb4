/*
 * The companion delegates to one PlatformImpl, so calls like Platform.getClock() work.
 */
package com.zalsavel.android.commons.util

interface Platform {
    fun getClock() : PlatformClock

    fun getInfo() : PlatformInfo

    fun getBluetooth() : BluetoothInfo

    companion object: Platform by PlatformImpl()
}
