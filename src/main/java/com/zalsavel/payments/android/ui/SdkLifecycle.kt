/*
 * Ties the SDK's start and stop to lifecycle events. ON_START posts an immediate start and cancels
 * any pending stop, while ON_STOP schedules a delayed stop. Both go through one Handler on the
 * main looper, so start and stop always run on the main thread.
 */
package com.zalsavel.payments.android.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import java.util.concurrent.TimeUnit

class SdkLifecycle(private val zalsaVelSDK: ZalsaVelSDK) : LifecycleEventObserver {

    constructor() : this(ZalsaVelSDK.Instance)

    private val callback = Handler.Callback { message: Message ->
        if (message.what == 0) {
            zalsaVelSDK.start()
        }
        if (message.what == 1) {
            zalsaVelSDK.stop()
        }

        return@Callback true
    }
    private val handler = Handler(Looper.getMainLooper(), callback)


    private fun onStart() {
        // Dropping a queued stop means that going from ON_STOP back to ON_START within the delay
        // leaves the SDK running, although start is still sent again.
        handler.removeMessages(1)
        handler.obtainMessage(0).sendToTarget()
    }

    private fun onStop() {
        // The SDK is stopped only after one minute, unless started again in the meantime
        handler.sendEmptyMessageDelayed(1, TimeUnit.MINUTES.toMillis(1))
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            onStart()
        }

        if (event == Lifecycle.Event.ON_STOP) {
            onStop()
        }
    }
}
