package com.zalsavel.android.commons.thread

private const val TAG: String = "Zettle"

/**
 * The default handler is read at crash time, not captured once.
 */
private val chainedHandler: ChainedUncaughtExceptionHandler = ChainedUncaughtExceptionHandler { Thread.getDefaultUncaughtExceptionHandler() }
