package com.zalsavel.android.serialization

import java.math.BigDecimal

/**
 * Doubles and Floats go through toString(), so 0.1 becomes exactly 0.1 rather than its binary
 * expansion.
 */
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

/**
 * Narrowing wraps instead of clamping: 70000.0 becomes 70000, then 4464 as a Short.
 */
internal fun Any.asShort(): Short = when (this) {
    is Short -> this
    is Double -> this.toInt().toShort()
    is Float -> this.toInt().toShort()
    is Long -> this.toShort()
    is Int -> this.toShort()
    is BigDecimal -> this.toShort()
    else -> toString().toShort()
}
