/*
 * Container that also exposes initialize, which returns the builder for registering dependencies.
 */
package com.zalsavel.android.sdk.core.context

internal interface ZettleGlobalContextImpl : ZettleGlobalContextContainer {
    fun initialize(): ZettleGlobalContext.Initializer
}
