package com.zalsavel.payments.android.sdk.health

import com.zalsavel.android.commons.util.Log
import java.io.File
import java.io.IOException

internal val Log.Companion.HealthMonitor: Log by lazy { Log.get("HealthMonitor") }

private const val LOGS_FOLDER = "zalsavel-health-monitor-records"

private const val LOG_FILE_NAME = "zalsavel-health-monitor-rolling-logs.log"

private const val FLAG_FILE_NAME = "zalsavel-health-monitor-flags.bin"

// Prefix for the names of uploaded log files
private const val UPLOAD_FILE_PREFIX = "Android"

private const val URL_LOGS ="resources/mobile/user-data-uploads"

private const val SYSTEM_PROP_DEBUG = "debug.zalsavel.payments"

/**
 * Reports failure as false and logs it instead of letting an IOException reach the caller.
 */
internal fun File.safeDelete(): Boolean {
    return try {
        delete()
    } catch (e: IOException) {
        Log.HealthMonitor.e("Failed to delete record", e)
        false
    }
}

/**
 * Returns an empty array when the listing is null (not a directory or unreadable) or fails, so
 * callers can iterate without checks.
 */
internal fun File.sortedFiles(): Array<File> {
    return try {
        (listFiles() ?: emptyArray()).apply {
            if (size > 1) {
                // Sorts in place by last-modified time, ascending, so the oldest record comes
                // first.
                sortWith(Comparator { o1, o2 -> compareValues(o1.lastModified(), o2.lastModified()) })
            }
        }
    } catch (e: IOException) {
        Log.HealthMonitor.e("Failed to read record dir", e)
        emptyArray()
    }
}

private fun Log.Priority.toSymbol(): String = when (this) {
    Log.Priority.VERBOSE -> "V"
    Log.Priority.DEBUG -> "D"
    Log.Priority.INFO -> "I"
    Log.Priority.WARN -> "W"
    Log.Priority.ERROR -> "E"
    Log.Priority.ASSERT -> "A"
}
