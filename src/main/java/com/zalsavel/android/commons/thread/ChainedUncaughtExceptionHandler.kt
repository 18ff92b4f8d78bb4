/*
 * Runs every chained handler for an uncaught exception, newest first, then whatever handler
 * defaultHandler returns at that moment.
 */
package com.zalsavel.android.commons.thread

import java.lang.Thread.UncaughtExceptionHandler

internal class ChainedUncaughtExceptionHandler(private val defaultHandler: () -> UncaughtExceptionHandler) : UncaughtExceptionHandler {

    private val handlers = arrayListOf<UncaughtExceptionHandler>()

    fun chain(handler: UncaughtExceptionHandler) {
        synchronized(this) {
            // Duplicates are dropped, so each handler runs at most once per exception.
            if (handler !in handlers) {
                handlers += handler
            }
        }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val handlersToInvoke = handlers
                .reversed()
                .filter { it !== this }

        handlersToInvoke.forEach { handler ->
            handler.uncaughtException(thread, throwable)
        }

        defaultHandler().uncaughtException(thread, throwable)
    }
}
