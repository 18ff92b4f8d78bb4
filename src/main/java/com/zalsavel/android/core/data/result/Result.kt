/*
 * Sealed two-sided outcome, either a Success holding a value or a Failure holding an error.
 */
package com.zalsavel.android.core.data.result

sealed class Result<out T, out E>
