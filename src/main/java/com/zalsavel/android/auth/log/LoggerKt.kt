/*
 * Builds log lines as time, level tag, slash, caller tag, colon and message, using one date
 * formatter shared by all callers.
 */
@file:JvmName("LoggerKt")

package com.zalsavel.android.auth.log

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * SimpleDateFormat is not thread-safe, so each use below locks it.
 */
private val dateFormat: SimpleDateFormat =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)

internal fun String.timestamped(level: Logger.Level, tag: String): String =
    "${synchronized(dateFormat) { dateFormat.parse(dateFormat.format(Date())) }} ${level.tag}/${tag}: ${this}"
