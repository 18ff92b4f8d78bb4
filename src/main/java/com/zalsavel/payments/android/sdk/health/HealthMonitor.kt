/*
 * Captures every SDK log line and sends recent logs to the back end on request. The monitor
 * installs itself as the global Log strategy. Each line is timestamped, optionally echoed to
 * logcat, and pushed into a rolling file in the app's files dir. A HealthMonitorException also
 * writes that line to its own record and starts an upload, and uploadLogs copies the rolling file
 * into a new record before uploading. Records stay in the folder until an upload returns 2xx, so
 * failed ones are sent again on the next pass.
 */
package com.zalsavel.payments.android.sdk.health

import android.content.Context
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.LogcatStrategy
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.HealthMonitorException
import com.zalsavel.payments.android.core.RoundFileWriter
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Lazily created tag used for the monitor's own error messages.
 */
internal val Log.Companion.HealthMonitor: Log by lazy { Log.get("HealthMonitor") }

private const val LOGS_FOLDER = "zalsavel-health-monitor-records"

private const val LOG_FILE_NAME = "zalsavel-health-monitor-rolling-logs.log"

/**
 * Kept in the records folder but never uploaded.
 */
private const val FLAG_FILE_NAME = "zalsavel-health-monitor-flags.bin"

// Prefix for the names of uploaded log files
internal const val UPLOAD_FILE_PREFIX = "Android"

internal const val URL_LOGS ="resources/mobile/user-data-uploads"

/**
 * Only the presence of this property matters: any value turns on the logcat echo.
 */
private const val SYSTEM_PROP_DEBUG = "debug.zalsavel.payments"

/**
 * Returns false instead of propagating when the delete cannot be done.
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
 * Lists records oldest first by last-modified time, so uploads follow creation order; a missing or
 * unlistable folder gives an empty array.
 */
internal fun File.sortedFiles(): Array<File> {
    return try {
        (listFiles() ?: emptyArray()).apply {
            if (size > 1) {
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

/**
 * Keeps the SDK's recent log lines in a rolling file and, when asked, uploads them to the back end
 * so support can look at a merchant's problem. Errors reported with a HealthMonitorException are
 * uploaded on their own.
 */
internal interface HealthMonitor {

    /**
     * Copies the rolling log into a record and uploads every record not yet sent.
     */
    fun uploadLogs()

    companion object {
        // A debug build gets UploaderDebug, and the logcat echo is on in debug or when the system
        // property is set.
        fun create(context: Context, network: Network, appInfo: AppInfo, isDebug: Boolean): HealthMonitor =
            HealthMonitorImpl(
                File(context.filesDir, LOGS_FOLDER),
                if (isDebug) UploaderDebug() else UploaderProd(network),
                appInfo,
                isDebug || System.getProperty(SYSTEM_PROP_DEBUG) != null
            ).also {
                // From here on every Log call in the process goes through this instance.
                it.install()
            }
    }
}

private class HealthMonitorImpl(
    private val folder: File,
    private val uploader: (File, NetworkClient.Callback) -> Unit,
    private val appInfo: AppInfo,
    private val logToLogcat: Boolean
) : HealthMonitor, Log.Strategy {

    /**
     * Creates the folder and opens the writer on the first use. If that throws, lazy caches null,
     * so every later push and copy is skipped without retrying.
     */
    private val writer: RoundFileWriter? by lazy {
        try {
            folder.mkdirs()
            RoundFileWriter.create(File(folder, LOG_FILE_NAME))
        } catch (e: IOException) {
            null
        }
    }
    private val logcat = LogcatStrategy()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    /**
     * Serialises writer access between log and uploadLogs.
     */
    private val lock = Any()

    fun install() {
        Log.strategy = this
    }

    override fun log(priority: Log.Priority, tag: String, message: String, throwable: Throwable?) {
        if (logToLogcat) logcat.log(priority, tag, message, throwable)
        // For example, WARN with tag "Net", message "timeout" and IOException("reset") gives
        // "<time> W/Net: timeout IOException: reset".
        val line = "${dateFormat.format(Date())} ${priority.toSymbol()}/$tag: $message" + (throwable?.let { " ${it.javaClass.simpleName}: ${it.message}" } ?: "")
        synchronized(lock) {
            try {
                writer?.push(line)
            } catch (e: IOException) {
                // The log must never break the SDK; a line that can't be kept is dropped.
            }
        }
        // Such errors are kept in their own record and sent at once instead of waiting for
        // uploadLogs.
        if (throwable is HealthMonitorException) {
            record(throwable.tag, line)
            uploadRecords()
        }
    }

    private fun record(tag: String, text: String) {
        try {
            folder.mkdirs()
            // Name is deviceId-millis-tag, where any character other than letters, digits, "_" or
            // "-" becomes "_", so the tag "card read" becomes "card_read".
            File(folder, "${appInfo.deviceId}-${System.currentTimeMillis()}-${tag.replace(Regex("[^A-Za-z0-9_-]"), "_")}.log").writeText(text)
        } catch (e: IOException) {
            // Same as above: nothing to do without storage.
        }
    }

    override fun uploadLogs() {
        synchronized(lock) {
            // The millisecond timestamp gives each call a new record; if the copy fails, the
            // partial target is removed.
            val target = File(folder, "${appInfo.deviceId}-${System.currentTimeMillis()}-logs.log")
            try {
                writer?.copyTo(target)
            } catch (e: IOException) {
                target.safeDelete()
            }
        }
        // Runs outside the lock and also sends records left over from earlier failed uploads.
        uploadRecords()
    }

    private fun uploadRecords() {
        folder.sortedFiles().filter { it.name != LOG_FILE_NAME && it.name != FLAG_FILE_NAME }.forEach { file ->
            uploader(file, object : NetworkClient.Callback {
                // A failed request leaves the file in place for the next upload pass.
                override fun onFailure(e: IOException) = Unit

                override fun onResponse(response: NetworkClient.Response) {
                    // Only a 2xx answer deletes the record.
                    if (response.code in 200..299) file.safeDelete()
                }
            })
        }
    }
}
