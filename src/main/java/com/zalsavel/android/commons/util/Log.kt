@file:JvmName("LogFactoryKt")

package com.zalsavel.android.commons.util

/**
 * A tagged log of the SDK; children made with get() inherit enabled and strategy from their parent.
 */
interface Log {

    enum class Priority { VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT }

    interface Strategy {
        /**
         * The throwable is null when the caller passed none.
         */
        fun log(priority: Priority, tag: String, message: String, throwable: Throwable?)
    }

    var enabled: Boolean

    var strategy: Strategy

    fun d(message: String?, throwable: Throwable? = null)

    fun e(message: String?, throwable: Throwable? = null)

    fun i(message: String?, throwable: Throwable? = null)

    fun v(message: String?, throwable: Throwable? = null)

    fun w(message: String?, throwable: Throwable? = null)

    fun wtf(message: String?, throwable: Throwable? = null)

    operator fun get(subTag: String): Log

    /**
     * The root log of the SDK, tagged TAG; Log.get(x) makes "zalsaVel-SDK:x".
     */
    companion object : Log by newLog(TAG, null)
}

/**
 * Passing newLog lets LogImpl make children and grandchildren the same way.
 */
internal fun newLog(tag: String, parent: Log?): Log = LogImpl(tag, parent, ::newLog)
