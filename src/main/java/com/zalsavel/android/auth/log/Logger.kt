/*
 * Defines the sink that every Loggable call reaches; each level carries the tag text used in log
 * lines, and message and throwable may be omitted.
 */
package com.zalsavel.android.auth.log

interface Logger {
    enum class Level(val tag: String) {
        VERBOSE("V"),
        WARN("W"),
        DEBUG("D"),
        INFO("I"),
        ERROR("E"),
        WTF("WTF")
    }

    fun log(level: Level, tag: String, message: String? = null, throwable: Throwable? = null)
}
