/*
 * Builds a value once and returns that same instance afterwards, using double-checked locking on a
 * volatile field.
 */
package com.zalsavel.android.sdk.core.context

class Single<T>(
    private val block: (ZettleGlobalContextContainer, ZettleContextParameters) -> T
) : ZettleContextFactory<T> {

    /**
     * A sentinel is used instead of null so that a null result still counts as cached.
     */
    @Volatile
    private var value: Any? = Companion.UninitializedValue

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(
        container: ZettleGlobalContextContainer,
        parameters: ZettleContextParameters
    ): T {
        val localValue =
            value
        if (localValue !== Companion.UninitializedValue) {
            return localValue as T
        }

        return synchronized(this) {
            val localValue2 =
                value
            if (localValue2 !== Companion.UninitializedValue) {
                localValue2 as T
            } else {
                // Parameters of later calls are ignored; if the block throws, the value stays
                // unset and the next call retries.
                val typedValue = block(container, parameters)
                value = typedValue
                typedValue
            }
        }
    }

    companion object {
        object UninitializedValue
    }
}
