/*
 * Singleton empty Maybe; being a Maybe<Nothing>, it fits every Maybe<T> through covariance.
 */
package com.zalsavel.android.core.data.maybe

object None : Maybe<Nothing>() {
    override fun toString(): String = "None"
}
