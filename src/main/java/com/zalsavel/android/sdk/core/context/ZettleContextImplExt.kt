/*
 * Map helpers for the dependency registry that fail loudly instead of returning null or
 * overwriting.
 */
package com.zalsavel.android.sdk.core.context

@PublishedApi
@Suppress("UNCHECKED_CAST")
internal fun <T> Map<String, ZettleContextFactory<*>>.getOrThrow(key: String): ZettleContextFactory<T> =
    (this[key] ?: error("Dependency $key not found")) as ZettleContextFactory<T>

@PublishedApi
internal fun <T> MutableMap<String, ZettleContextFactory<*>>.putOrThrowIfExist(
    key: String,
    value: ZettleContextFactory<T>
) {
    // Registering a key twice throws IllegalStateException, and the first registration stays.
    if (this.containsKey(key)) {
        error("Dependency $key already exists")
    } else {
        this[key] = value
    }
}
