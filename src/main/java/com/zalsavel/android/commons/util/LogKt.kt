/*
 * Holds the SDK log tag and the strategy LogImpl falls back to.
 */
@file:JvmName("LogKt")

package com.zalsavel.android.commons.util

const val TAG = "zalsaVel-SDK"
val DEFAULT_LOG_STRATEGY = LogcatStrategy()
