/*
 * Watches pinpad status broadcasts and runs a callback once, when a status-change broadcast
 * reports status 0; it registers itself on construction and unregisters before calling back.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

internal class PinpadOffListenerImpl(context: Context, private val onTurnedOff: () -> Unit)
    : BroadcastReceiver(), PinpadOffListener {
    init {
        context.registerReceiver(this, IntentFilter("android.intent.action.PINPAD_STATUS_CHANGED"))
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // Status 0: the pinpad has been turned off
        if(intent?.action == "android.intent.action.PINPAD_STATUS_CHANGED" &&
                intent.getIntExtra("status", Int.MAX_VALUE) == 0) {
            // Unregistering first means later broadcasts cannot run the callback again.
            context.unregisterReceiver(this)
            onTurnedOff()
        }
    }
}
