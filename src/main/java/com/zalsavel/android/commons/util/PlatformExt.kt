package com.zalsavel.android.commons.util

/**
 * Property forms of the platform getters (Platform.clock for Platform.getClock()).
 */
val Platform.clock: PlatformClock get() = getClock()

/**
 * Each read calls the getter again; nothing is kept.
 */
val Platform.info: PlatformInfo get() = getInfo()

val Platform.bluetooth: BluetoothInfo get() = getBluetooth()
