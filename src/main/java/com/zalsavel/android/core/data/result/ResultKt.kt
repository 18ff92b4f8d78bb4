package com.zalsavel.android.core.data.result

import com.zalsavel.android.core.data.maybe.Maybe
import com.zalsavel.android.core.data.maybe.None
import com.zalsavel.android.core.data.maybe.just

/**
 * Wraps the given value into a [Failure]
 */
fun <E> E.asFailure(): Failure<E> = Failure(this)

/**
 * Wraps the given value into a [Success]
 */
fun <T> T.asSuccess(): Success<T> = Success(this)

/**
 * Returns the success value
 */
fun <T, E> Result<T, E>.get(): T =
    when (this) {
        is Success -> value
        is Failure -> throw IllegalArgumentException("'Failure' doesn't have a value")
    }

/**
 * Returns the error value or throw if called on a [Success]
 */
fun <T, E> Result<T, E>.getError(): E =
    when (this) {
        is Success -> throw IllegalArgumentException("'Success' doesn't have an error")
        is Failure -> error
    }

/**
 * Returns the error value or null if called on a [Success]
 */
fun <T, E> Result<T, E>.getErrorOrNull(): E? =
    when (this) {
        is Success -> null
        is Failure -> error
    }

/**
 * Returns the encapsulated value if this instance
 * represents success or [defaultValue] if it is failure.
 */
fun <T, E> Result<T, E>.getOrDefault(defaultValue: T): T =
    when (this) {
        is Success -> value
        is Failure -> defaultValue
    }

/**
 * Returns the success value or null otherwise
 */
fun <T, E> Result<T, E>.getOrNull(): T? =
    when (this) {
        is Success -> value
        is Failure -> null
    }

/**
 * Executes [transform] on the error value and wraps its result into [Success] if original value is [Failure]
 * or returns the original [Success] otherwise
 */
fun <T, E> Result<T, E>.onErrorResume(transform: (E) -> T): Result<T, E> =
    when (this) {
        is Success -> this
        is Failure -> transform(error).asSuccess()
    }

/**
 * Maps the success value if original value is [Success] or propagates failure value otherwise
 */
fun <T1, T2, E> Result<T1, E>.map(transform: (T1) -> T2): Result<T2, E> =
    when (this) {
        is Success -> transform(value).asSuccess()
        is Failure -> this
    }

/**
 * Maps the success value if original value is [Success] or propagates failure value otherwise
 */
fun <T1, T2, E> Result<T1, E>.flatMap(transform: (T1) -> Result<T2, E>): Result<T2, E> =
    when (this) {
        is Success -> transform(value)
        is Failure -> this
    }

/**
 * Maps the failure value if original value is [Failure] or propagates succeed value otherwise
 */
fun <T, E1, E2> Result<T, E1>.mapFailure(transform: (E1) -> E2): Result<T, E2> =
    when (this) {
        is Success -> this
        is Failure -> transform(error).asFailure()
    }

/**
 * Maps the failure value if original value is [Failure] or propagates succeed value otherwise
 */
fun <T, E1, E2> Result<T, E1>.flatMapFailure(transform: (E1) -> Result<T, E2>): Result<T, E2> =
    when (this) {
        is Success -> this
        is Failure -> transform(error)
    }

/**
 * Maps both success and failure values of the result.
 */
fun <T1, T2, E1, E2> Result<T1, E1>.bimap(
    successTransform: (T1) -> T2,
    failureTransform: (E1) -> E2
): Result<T2, E2> =
    when (this) {
        is Success -> Success(successTransform(value))
        is Failure -> Failure(failureTransform(error))
    }

/**
 * Performs [ifSuccess] function on the encapsulated value if [Success] else [ifFailure]
 */
fun <T, E, R> Result<T, E>.fold(ifSuccess: (T) -> R, ifFailure: (E) -> R) =
    when (this) {
        is Success -> ifSuccess(value)
        is Failure -> ifFailure(error)
    }

/**
 * Performs [action] function on the encapsulated value if [Success] else returns same value
 */
inline fun <T, E> Result<T, E>.onSuccess(action: (T) -> Unit): Result<T, E> =
    also { if (it is Success) action(it.value) }

/**
 * Performs [action] function on the encapsulated value if [Failure] else returns same value
 */
inline fun <T, E> Result<T, E>.onFailure(action: (E) -> Unit): Result<T, E> =
    also { if (it is Failure) action(it.error) }

/**
 * Behaves like [kotlin.runCatching] but returns [Result] as opposed to [kotlin.Result]
 */
inline fun <T> runCatchingToResult(block: () -> T): Result<T, Throwable> =
    try {
        // Exceptions thrown while wrapping are caught too, though asSuccess only builds a Success.
        block().asSuccess()
    } catch (t: Throwable) {
        // Every Throwable is caught, including errors and cancellation exceptions, so they never
        // propagate.
        t.asFailure()
    }

/**
 * Either input failing gives a Failure, so one bad input is never silently dropped.
 */
inline fun <T1, E1, T2, E2, R> zip(
    first: Result<T1, E1>,
    second: Result<T2, E2>,
    transform: (t1: T1, t2: T2) -> R
): Result<R, Pair<Maybe<E1>, Maybe<E2>>> =
    if (first is Success && second is Success) {
        // transform runs only when both inputs succeed.
        transform(first.value, second.value).asSuccess()
    } else {
        // Both errors are gathered rather than stopping at the first, so callers see every
        // failure.
        val e1: Maybe<E1> = if (first is Failure) first.error.just() else None
        // A Success here becomes None, so the pair shows which side failed; with only second
        // failing the result is (None, Just(e2)).
        val e2: Maybe<E2> = if (second is Failure) second.error.just() else None
        (e1 to e2).asFailure()
    }

/**
 * Same rules as the two-argument zip, widened to three inputs.
 */
inline fun <T1, E1, T2, E2, T3, E3, R> zip(
    first: Result<T1, E1>,
    second: Result<T2, E2>,
    third: Result<T3, E3>,
    transform: (t1: T1, t2: T2, t3: T3) -> R
): Result<R, Triple<Maybe<E1>, Maybe<E2>, Maybe<E3>>> =

    if (first is Success && second is Success && third is Success) {
        // transform runs only when all three succeed.
        transform(first.value, second.value, third.value).asSuccess()
    } else {
        // Each position is Just only when its input failed.
        val e1: Maybe<E1> = if (first is Failure) first.error.just() else None
        val e2: Maybe<E2> = if (second is Failure) second.error.just() else None
        val e3: Maybe<E3> = if (third is Failure) third.error.just() else None
        // At least one slot is Just, because this branch is reached only when some input failed.
        Triple(e1, e2, e3).asFailure()
    }

/**
 * An alias for map, named to pair with mapFailure.
 */
inline fun <T1, T2, E> Result<T1, E>.mapSuccess(
    crossinline transform: (T1) -> T2
): Result<T2, E> =
    map { transform(it) }

/**
 * An alias for flatMap, named to pair with flatMapFailure.
 */
inline fun <T1, T2, E> Result<T1, E>.flatMapSuccess(
    crossinline transform: (T1) -> Result<T2, E>
): Result<T2, E> =
    flatMap { transform(it) }
