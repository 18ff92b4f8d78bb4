/*
 * Wraps registration for Bluetooth system broadcasts behind an interface; invoke() returns the
 * BroadcastReceiver-based implementation.
 */
package com.zalsavel.payments.android.bluetooth

import android.content.Context

internal interface BluetoothBroadcastsReceiver {
    fun register(context: Context, callbacks: BluetoothBroadcastsCallbacks)
    fun unregister(context: Context)

    companion object {
        operator fun invoke(): BluetoothBroadcastsReceiver = BluetoothBroadcastsReceiverImpl()
    }
}
