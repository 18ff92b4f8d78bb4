package com.zalsavel.android.sdk.core.context

/**
 * The parameters a factory of the global context is called with.
 */
interface ZettleContextParameters {

    fun <T> elementAt(index: Int, type: Class<T>): T

    class Static private constructor(private val values: List<Any>) : ZettleContextParameters {

        override fun <T> elementAt(index: Int, type: Class<T>): T {
            // Values holds no nulls, so null here means the index is past the end.
            val value = values.getOrNull(index) ?: error("No parameter at $index")
            require(type.isInstance(value)) { "Parameter $index is a ${value.javaClass.name}, not a ${type.name}" }
            // Fails with IllegalArgumentException when the value is not of the type.
            return type.cast(value)!!
        }

        companion object {
            fun of(values: List<Any>): ZettleContextParameters = Static(values)
        }
    }
}
