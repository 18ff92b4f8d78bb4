/*
 * Abstracts a thread's message queue: post runs work soon, schedule runs it after a delay under a
 * tag, and cancel drops work by that tag. The shared main and background loops are built lazily on
 * first use.
 */
package com.zalsavel.android.commons.thread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.TimeUnit

interface EventsLoop {

    fun post(action: () -> Unit)

    fun schedule(tag: String,
                 delay: Long,
                 timeUnit: TimeUnit,
                 action: () -> Unit)

    fun cancel(tag: String)

    companion object {

        val main: EventsLoop by lazy {
            create(Handler(Looper.getMainLooper()))
        }

        val background: EventsLoop by lazy {
            create("background")
        }

        fun create(name: String): EventsLoop {
            // The thread is started first, because its looper exists only after start.
            return MonitoredThreads.handlerThread(name).let { handlerThread ->
                handlerThread.start()
                create(Handler(handlerThread.looper))
            }
        }

        private fun create(handler: Handler): EventsLoop {
            return EventsLoopImpl({ SystemClock.uptimeMillis() }, Build.VERSION.SDK_INT, handler)
        }
    }
}
