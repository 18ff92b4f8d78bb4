/*
 * Gives any implementer level-named shortcuts that forward to its own logger under its own logTag,
 * so callers pass only a message, a throwable, or both.
 */
package com.zalsavel.android.auth.log

interface Loggable {

    val logger: Logger
    val logTag: String

    fun debug(message: String) =
        logger.log(Logger.Level.DEBUG, logTag, message)

    fun error(message: String) =
        logger.log(Logger.Level.ERROR, logTag, message)

    fun error(message: String, throwable: Throwable) =
        logger.log(Logger.Level.ERROR, logTag, message, throwable)

    /**
     * No message is passed, so the logger receives a null message and only the throwable.
     */
    fun error(throwable: Throwable) =
        logger.log(Logger.Level.ERROR, logTag, throwable = throwable)

    fun info(message: String) =
        logger.log(Logger.Level.INFO, logTag, message)

    fun verbose(message: String) =
        logger.log(Logger.Level.VERBOSE, logTag, message)

    fun warn(message: String) =
        logger.log(Logger.Level.WARN, logTag, message)
}
