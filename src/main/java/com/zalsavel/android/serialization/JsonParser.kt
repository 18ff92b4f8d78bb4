/*
 * Maps a raw token to a JSON element, trying null, strict boolean, Int, then Double, before
 * keeping it as text.
 */
package com.zalsavel.android.serialization

internal fun String.asJsonElement(): JsonElement {
    return when {
        this == "null" -> JsonNull()
        toBooleanStrictOrNull() != null -> JsonPrimitive(toBooleanStrict())
        toIntOrNull() != null -> JsonPrimitive(toInt())
        toDoubleOrNull() != null -> JsonPrimitive(toDouble())
        else -> JsonPrimitive(this)
    }
}
