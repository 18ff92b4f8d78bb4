package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.util.Log

/**
 * Created on first use, so the logger is only looked up when an updater logs.
 */
private val readerUpdaterLazy = lazy { Log.get("ReaderUpdater") }
internal val Log.Companion.readerUpdater: Log by readerUpdaterLazy

/**
 * The reader tag is appended so each reader gets its own timer name, and cancelling one reader's
 * timer leaves the others untouched.
 */
internal const val REBOOT_TIMEOUT_TASK = "reboot-task-"

internal const val REBOOT_TIMEOUT_SEC = 120L

/**
 * Delay before each batch command sent to a DatecsV2 reader.
 */
internal const val DELAY_TIMEOUT_MS = 750L
internal const val DELAY_TIMEOUT_TASK = "batch-delay-task-"
internal const val URL_DATECS_PAYMENT_UPDATE = "datecs/readersoftware/update"
