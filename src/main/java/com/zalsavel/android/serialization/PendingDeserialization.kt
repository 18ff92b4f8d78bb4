/*
 * Groups a class with its generic type arguments and a mutable list of children.
 */
package com.zalsavel.android.serialization

import java.lang.reflect.Type

internal data class PendingDeserialization(
    val clazz: Class<*>,
    val genericTypeArgs: Array<Type>,
    val children: MutableList<Any>
)
