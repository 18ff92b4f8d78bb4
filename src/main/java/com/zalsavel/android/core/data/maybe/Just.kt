package com.zalsavel.android.core.data.maybe

data class Just<out T>(val value: T) : Maybe<T>() {
    /**
     * Prints Just(x) instead of the data class form Just(value=x).
     */
    override fun toString(): String = "Just($value)"
}
