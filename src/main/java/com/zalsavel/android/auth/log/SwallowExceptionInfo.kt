/*
 * Exception whose text is only its message, so traces begin with that message.
 */
package com.zalsavel.android.auth.log

internal class SwallowExceptionInfo(message: String) : Exception(message) {
    override fun toString(): String = message.orEmpty()
}
