package com.zalsavel.android.commons.thread

import android.os.HandlerThread

private const val TAG: String = "Zettle"

/**
 * The default handler is read at crash time, not captured once.
 */
private val chainedHandler: ChainedUncaughtExceptionHandler = ChainedUncaughtExceptionHandler { Thread.getDefaultUncaughtExceptionHandler() }

/**
 * Makes the SDK's threads; their uncaught exceptions go through the chained handler (newest handler
 * first, then the default one). The threads are returned unstarted.
 */
object MonitoredThreads {

    fun thread(name: String, isDaemon: Boolean = false, task: () -> Unit): Thread =
        Thread(task, name).also {
            it.isDaemon = isDaemon
            it.uncaughtExceptionHandler = chainedHandler
        }

    fun handlerThread(name: String): HandlerThread =
        HandlerThread(name).also { it.uncaughtExceptionHandler = chainedHandler }
}
