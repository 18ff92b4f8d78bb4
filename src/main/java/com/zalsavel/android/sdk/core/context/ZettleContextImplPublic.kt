package com.zalsavel.android.sdk.core.context

/**
 * The global context: initialize() hands out one container to fill, and get() reads it once it
 * is sealed or while it is being filled.
 */
internal class ZettleContextImplPublic : ZettleGlobalContextImpl {

    @Volatile
    private var container: ZettleContextImplInternal? = null

    /**
     * Synchronized so two first calls can't make two containers; later calls return the same one.
     */
    @Synchronized
    override fun initialize(): ZettleGlobalContext.Initializer =
        container ?: ZettleContextImplInternal().also { container = it }

    private fun current(): ZettleContextImplInternal = container ?: error("The global context is not initialized")

    override fun <T> get(key: KeyTag<T>, parameters: (() -> List<Any>?)?): T = current().get(key, parameters)

    /**
     * Answers false before initialize, where get throws instead.
     */
    override fun has(key: KeyTag<*>): Boolean = container?.has(key) ?: false
}

/**
 * A property that reads its value from the global context on first use.
 */
inline fun <reified T : Any> ZettleGlobalContext.inject(tag: String? = null, noinline parameters: (() -> List<Any>?)? = null): Lazy<T> =
    lazy { get(KeyTag(T::class.java, tag), parameters) }
