/*
 * Turns a string into stack-trace text captured at the point where withStackTrace is called.
 */
@file:JvmName("StackTraceKt")

package com.zalsavel.android.auth.log

fun String.withStackTrace(): String {
    val exceptionInfo = SwallowExceptionInfo(this)
    return exceptionInfo.stackTraceToString()
}
