/*
 * Holds the dependency registry as a map from KeyTag strings to factories. Registration stores a
 * Factory, which gives a new object per get, or a Single, which gives one cached object, and it
 * rejects duplicate keys. get looks the key up under the instance lock and then builds the value.
 */
package com.zalsavel.android.sdk.core.context

internal class ZettleContextImplInternal : ZettleGlobalContextImpl, ZettleGlobalContext.Initializer {
    private val content = mutableMapOf<String, ZettleContextFactory<*>>()

    override fun <T> get(key: KeyTag<T>, parameters: (() -> List<Any>?)?): T {
        // Only the map lookup is locked; onCreate runs outside the lock, so building one
        // dependency does not block registration or lookups of others.
        val dependencyProvider = synchronized(this) {
            content.getOrThrow<T>(key.value)
        }

        // A missing parameters lambda, or one that returns null, becomes an empty list.
        val resolvedParameters = (parameters?.invoke() ?: emptyList())

        return with(dependencyProvider) {
            onCreate(
                this@ZettleContextImplInternal,
                ZettleContextParameters.Static.of(resolvedParameters)
            )
        }
    }

    override fun <T> factory(
        key: KeyTag<T>,
        block: (
            container: ZettleGlobalContextContainer,
            parameters: ZettleContextParameters
        ) -> T
    ): ZettleGlobalContext.Initializer = this
        .also {
            synchronized(this) {
                content.putOrThrowIfExist(key.value, Factory(block))
            }
        }

    override fun has(key: KeyTag<*>): Boolean =
        synchronized(this) { content.containsKey(key.value) }

    override fun <T> single(
        key: KeyTag<T>,
        block: (
            container: ZettleGlobalContextContainer,
            parameters: ZettleContextParameters
        ) -> T
    ): ZettleGlobalContext.Initializer = this.also {
        synchronized(this) {
            content.putOrThrowIfExist(key.value, Single(block))
        }
    }

    override fun initialize(): ZettleGlobalContext.Initializer = this

    override fun seal() {}
}
