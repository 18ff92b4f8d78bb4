/*
 * Supplies a "Bluetooth" logger that is created lazily on first use and shared, reachable as
 * Log.Bluetooth or Log.bluetooth, and from Java as getBluetoothLog.
 */
@file:JvmName("BluetoothKt")

package com.zalsavel.payments.android.bluetooth

import com.zalsavel.android.commons.util.Log

private const val BLUETOOTH_PERMISSION_CHECK_TAG = "BLUETOOTH_PERMISSION_CHECK_TAG"
private const val BLUETOOTH_PERMISSION_CHECK_DELAY_MS = 250L

private val bluetoothDelegate = lazy { Log.get("Bluetooth") }

val Log.Companion.Bluetooth: Log get() = bluetoothDelegate.value

@get:JvmName("getBluetoothLog")
val Log.Companion.bluetooth: Log get() = Bluetooth
