/*
 * Wraps one JSON scalar in a single untyped value and converts it when read. The typed
 * constructors limit what can be stored. The as* getters pass the value to the Any extensions
 * below, which switch on its runtime type and fall back to parsing its text. toString() quotes and
 * escapes strings and prints every other value through its own toString().
 */
package com.zalsavel.android.serialization

import java.math.BigDecimal

/**
 * Although java and Kotlin have some primitives they each represent a different number of bytes and types which is
 * not optimal.
 *
 * Therefor we use [Any] and switch when we need to read the value.
 */
class JsonPrimitive private constructor(private val value: Any) : JsonElement() {
    /**
     * Reads through text, so only true or the string "true" in any case reads as true; 1 gives
     * false.
     */
    val asBoolean: Boolean get() = value.toString().toBoolean()
    val asShort: Short get() = value.asShort()
    val asInt: Int get() = value.asInt()
    val asFloat: Float get() = value.asFloat()
    val asLong: Long get() = value.asLong()
    val asDouble: Double get() = value.asDouble()
    val asBigDecimal: BigDecimal get() = value.asBigDecimal()
    val asString: String get() = value.toString()

    /**
     * Each typed constructor upcasts to Any to reach the private constructor, so only these types
     * are ever stored.
     */
    constructor(value: Boolean) : this(value as Any)
    constructor(value: Int) : this(value as Any)
    constructor(value: Long) : this(value as Any)
    constructor(value: Double) : this(value as Any)
    constructor(value: Float) : this(value as Any)
    constructor(value: Short) : this(value as Any)
    constructor(value: String) : this(value as Any)
    constructor(value: BigDecimal) : this(value as Any)

    override fun toString(): String {
        return if (value is String) "\"${escape(value)}\"" else value.toString()
    }

    private fun escape(text: String): String {
        val sb = StringBuilder(text.length + 2)
        for (c in text) {
            when (c) {
                '"' -> sb.append("\\\"")
                '\\' -> sb.append("\\\\")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                '\b' -> sb.append("\\b")
                else -> if (c < ' ') sb.append("\\u%04x".format(c - '\u0000')) else sb.append(c)
            }
        }
        return sb.toString()
    }
}

internal fun Any.asBigDecimal(): BigDecimal = when (this) {
    is BigDecimal -> this
    is Double -> BigDecimal(this.toString())
    is Float -> BigDecimal(this.toString())
    is Long -> BigDecimal.valueOf(this.toLong())
    is Int -> BigDecimal.valueOf(this.toLong())
    else -> BigDecimal(toString())
}

internal fun Any.asDouble(): Double = when (this) {
    is Double -> this
    is Float -> this.toDouble()
    is Long -> this.toDouble()
    is Int -> this.toDouble()
    is Short -> this.toDouble()
    is BigDecimal -> this.toDouble()
    else -> toString().toDouble()
}

internal fun Any.asFloat(): Float = when (this) {
    is Float -> this
    is Long -> this.toFloat()
    is Int -> this.toFloat()
    is Double -> this.toFloat()
    is Short -> this.toFloat()
    is BigDecimal -> this.toFloat()
    else -> toString().toFloat()
}

internal fun Any.asInt(): Int = when (this) {
    is Int -> this
    is Long -> this.toInt()
    is Float -> this.toInt()
    is Double -> this.toInt()
    is Short -> this.toInt()
    is BigDecimal -> this.toInt()
    else -> toString().toInt()
}

internal fun Any.asLong(): Long = when (this) {
    is Long -> this
    is Int -> this.toLong()
    is Float -> this.toLong()
    is Double -> this.toLong()
    is Short -> this.toLong()
    is BigDecimal -> this.toLong()
    else -> toString().toLong()
}

internal fun Any.asShort(): Short = when (this) {
    is Short -> this
    is Double -> this.toInt().toShort()
    is Float -> this.toInt().toShort()
    is Long -> this.toShort()
    is Int -> this.toShort()
    is BigDecimal -> this.toShort()
    else -> toString().toShort()
}
