/*
 * Exception that carries a tag string alongside its message and optional cause.
 */
package com.zalsavel.payments.android.core

internal class HealthMonitorException(val tag: String, message: String, cause: Throwable?): Exception(message, cause) {
    constructor(tag: String, message: String) : this(tag, message, null)
}
