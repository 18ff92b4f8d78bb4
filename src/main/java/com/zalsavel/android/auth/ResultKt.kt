/*
 * Wraps a non-null value in Result.Success, or a Throwable in Result.Failure.
 */
@file:JvmName("ResultKt")

package com.zalsavel.android.auth

fun <T : Any> T.asResult(): Result.Success<T> = Result.Success(this)

fun <TError : Throwable> TError.asResult(): Result.Failure = Result.Failure(error = this)
