/*
 * Unchecked exception carrying a message and an optional cause.
 */
package com.zalsavel.android.serialization

class JsonDeserializationException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
