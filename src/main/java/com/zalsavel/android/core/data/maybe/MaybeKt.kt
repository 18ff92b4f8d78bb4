package com.zalsavel.android.core.data.maybe

/**
 * Returns the value if [Just] else throws [IllegalArgumentException]
 */
fun <T> Maybe<T>.get(): T = when (this) {
    is Just<T> -> value
    // Calling get on None always throws, so check with orNull or fold first.
    None -> throw IllegalArgumentException("'None' doesn't have a value")
}

/**
 * Wraps the given value into a [Just].
 */
fun <T> T.just(): Just<T> = Just(this)

/**
 * Returns the encapsulated value if [Just] else null.
 */
fun <T> Maybe<T>.orNull(): T? = when (this) {
    is Just<T> -> value
    // A Just holding null also yields null, so null cannot tell Just from None.
    None -> null
}

/**
 * Returns a [Maybe] containing the result of applying the transform function to the encapsulated value if [Just] else return [None].
 */
inline fun <T, T2> Maybe<T>.map(
    crossinline mapper: (T) -> T2
): Maybe<T2> =
    when (this) {
        is Just<T> -> mapper(value).just()
        // None is shared as Maybe<Nothing>, which covariance lets stand for any Maybe<T2>.
        None -> None
    }

/**
 * Unlike map, the mapper's own Maybe is returned unwrapped, so it may turn Just into None.
 */
inline fun <T, T2> Maybe<T>.flatMap(
    crossinline mapper: (T) -> Maybe<T2>
): Maybe<T2> =
    when (this) {
        is Just<T> -> mapper(value)
        None -> None
    }

/**
 * Returns a single value produced performing the function provided in [ifSome] if [Just] else the function provided in [ifEmpty].
 *
 */
inline fun <T, R> Maybe<T>.fold(
    crossinline ifSome: (T) -> R,
    crossinline ifEmpty: () -> R
): R =
    when (this) {
        is Just<T> -> ifSome(value)
        // Only one of the two lambdas ever runs.
        None -> ifEmpty()
    }
