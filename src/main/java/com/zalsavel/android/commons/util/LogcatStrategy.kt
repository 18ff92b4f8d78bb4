/*
 * Sends each log call to Android logcat, mapping every priority to the matching android.util.Log
 * method with the same tag, message and throwable.
 */
package com.zalsavel.android.commons.util

class LogcatStrategy : Log.Strategy {

    override fun log(priority: Log.Priority, tag: String, message: String, throwable: Throwable?) {
        when (priority) {
            Log.Priority.DEBUG -> android.util.Log.d(tag, message, throwable)
            // ASSERT maps to wtf, which can end the process, depending on system settings.
            Log.Priority.ASSERT -> android.util.Log.wtf(tag, message, throwable)
            Log.Priority.ERROR -> android.util.Log.e(tag, message, throwable)
            Log.Priority.INFO -> android.util.Log.i(tag, message, throwable)
            Log.Priority.VERBOSE -> android.util.Log.v(tag, message, throwable)
            Log.Priority.WARN -> android.util.Log.w(tag, message, throwable)
        }
    }

}
