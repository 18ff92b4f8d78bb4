/*
 * Turns actions into Android messages on one Handler, marks them asynchronous on API 22 and later,
 * and times tagged delayed delivery against the injected uptime clock.
 */
package com.zalsavel.android.commons.thread

import android.os.Build
import android.os.Handler
import android.os.Message
import java.util.concurrent.TimeUnit

internal class EventsLoopImpl(private val getUptimeMillis: () -> Long,
                              private val sdkInt: Int,
                              private val handler: Handler) : EventsLoop {

    override fun post(action: () -> Unit) {
        Message.obtain(handler, Runnable { action() }).apply {
            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                isAsynchronous = true
            }

            sendToTarget()
        }
    }

    override fun schedule(tag: String,
                          delay: Long,
                          timeUnit: TimeUnit,
                          action: () -> Unit) {
        // This is an absolute time on the uptime clock; for example, uptime 1000 with a 2 second
        // delay gives 3000.
        val timeInMillis = getUptimeMillis() + timeUnit.toMillis(delay)

        Message.obtain(handler, Runnable { action() }).apply {
            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                isAsynchronous = true
            }

            // Storing the tag as obj lets cancel find this message through
            // removeCallbacksAndMessages(tag).
            obj = tag

            handler.sendMessageAtTime(this, timeInMillis)
        }
    }

    override fun cancel(tag: String) {
        handler.removeCallbacksAndMessages(tag)
    }
}
