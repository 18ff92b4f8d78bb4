/*
 * Sealed base for an optional value; covariant T lets the None object stand in for any Maybe<T>.
 */
package com.zalsavel.android.core.data.maybe

sealed class Maybe<out T>
