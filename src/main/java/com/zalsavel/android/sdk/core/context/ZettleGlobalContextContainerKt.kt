/*
 * Reified shortcuts that derive the KeyTag from the type parameter, so callers can write
 * get<Foo>() without building keys.
 */
package com.zalsavel.android.sdk.core.context

inline fun <reified T : Any> ZettleGlobalContextContainer.get(
    key: KeyTag<T> = keyTag(),
    noinline parameters: (() -> List<Any>?)? = null
): T = get(key, parameters)

inline fun <reified T : Any> KeyTag<T>.get(
    container: ZettleGlobalContextContainer,
    noinline parameters: (() -> List<Any>?)? = null
) = container.get(this, parameters)

inline fun <reified T : Any> ZettleGlobalContextContainer.has(key: KeyTag<T> = keyTag()): Boolean =
    has(key)

inline fun <reified T : Any> keyTag(tag: String? = null): KeyTag<T> =
    KeyTag(T::class.java, tag)

/**
 * Returns null instead of throwing when no entry is registered for the key.
 */
inline fun <reified T : Any> ZettleGlobalContextContainer.optional(
    key: KeyTag<T> = keyTag(),
    noinline parameters: (() -> List<Any>?)? = null
): T? = if (has(key)) get(key, parameters) else null
