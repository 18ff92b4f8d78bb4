package com.zalsavel.android.commons.util

class LogImpl(
    private val tag: String,
    private val parentLog: Log? = null,
    private val factory: (tag: String, parent: Log) -> Log
) : Log {

    /**
     * Null means unset, so the value is inherited from the parent instead.
     */
    private var _enabled: Boolean? = null

    override var enabled: Boolean
        get() {
            // Default to false if neither self nor parent has enabled set
            val enabled = _enabled ?: parentLog?.enabled
            // An unset flag on both self and parent counts as disabled.
            return enabled == true
        }
        set(value) {
            _enabled = value
        }

    /**
     * Null means unset; the parent chain is consulted before the default.
     */
    private var _strategy: Log.Strategy? = null

    override var strategy: Log.Strategy
        get() {
            // Default to DEFAULT_LOG_STRATEGY if neither self nor parent has a strategy
            return _strategy ?: parentLog?.strategy ?: DEFAULT_LOG_STRATEGY
        }
        set(value) {
            _strategy = value
        }

    private fun prepareLog(priority: Log.Priority, message: String?, throwable: Throwable?) {
        // The enabled check runs first, so a disabled log never reaches the strategy.
        if (!enabled)
            return

        // Calls with neither a message nor a throwable are dropped; a null message with a
        // throwable is sent as an empty string.
        if (message != null || throwable != null) {
            strategy.log(priority, tag, message ?: "", throwable)
        }
    }

    override fun d(message: String?, throwable: Throwable?) {
        prepareLog(Log.Priority.DEBUG, message, throwable)
    }

    override fun e(message: String?, throwable: Throwable?) {
        prepareLog(Log.Priority.ERROR, message, throwable)
    }

    override fun get(subTag: String): Log {
        // The child tag is built as "parent:sub", for example "zalsaVel-SDK:net", and the child
        // inherits settings from this log.
        return factory("$tag:$subTag", this)
    }

    override fun i(message: String?, throwable: Throwable?) {
        prepareLog(Log.Priority.INFO, message, throwable)
    }

    override fun v(message: String?, throwable: Throwable?) {
        prepareLog(Log.Priority.VERBOSE, message, throwable)
    }

    override fun w(message: String?, throwable: Throwable?) {
        prepareLog(Log.Priority.WARN, message, throwable)
    }

    override fun wtf(message: String?, throwable: Throwable?) {
        prepareLog(Log.Priority.ASSERT, message, throwable)
    }

}
