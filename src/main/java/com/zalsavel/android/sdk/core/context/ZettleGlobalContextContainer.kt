/*
 * Read side of the registry: fetch by key, or test registration.
 */
package com.zalsavel.android.sdk.core.context

interface ZettleGlobalContextContainer {
    fun <T> get(key: KeyTag<T>, parameters: (() -> List<Any>?)? = null): T

    fun has(key: KeyTag<*>): Boolean
}
