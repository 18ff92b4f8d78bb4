/*
 * Reflection helpers that classify a Class by what it can be assigned to and collect fields and
 * methods across the class hierarchy. Every isX check asks whether the receiver is the named type
 * or a subtype, so a custom ArrayList subclass passes isArrayList but List itself does not. The
 * field and method collectors walk superclasses only, not interfaces, and put the receiver's own
 * members first.
 */
@file:JvmName("ExtensionsKt")

package com.zalsavel.android.serialization

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.math.BigDecimal
import java.util.LinkedList
import java.util.TreeMap

/**
 * Because allFields lists subclass fields before superclass ones, a name declared in both resolves
 * to the subclass field; returns null when no class in the chain declares it.
 */
internal fun Class<*>.findField(name: String): Field? {
    return allFields.find { field ->
        field.name == name
    }
}

/**
 * Recursion stops when superclass is null, which happens at Object, interfaces and primitives; a
 * field's visibility does not matter since declaredFields includes private ones.
 */
internal val Class<*>.allFields: Array<Field>
    get() = declaredFields + (superclass?.allFields ?: emptyArray<Field>())

internal val Class<*>.allMethods: Array<Method>
    get() = declaredMethods + (superclass?.allMethods ?: emptyArray<Method>())

/**
 * For a ParameterizedType such as List<String> this yields [String]; a plain Class or other Type
 * gives an empty array rather than null.
 */
internal val Type.genericTypeArguments: Array<out Type>
    get() = (this as? ParameterizedType)?.actualTypeArguments ?: emptyArray()

internal fun Class<*>.isArrayList(): Boolean = ArrayList::class.java.isAssignableFrom(this)

internal fun Class<*>.isBigDecimal(): Boolean = BigDecimal::class.java.isAssignableFrom(this)

/**
 * Kotlin's Boolean::class.java is the primitive class, so the first and third checks match boolean
 * and the middle one matches the boxed java.lang.Boolean; the numeric checks below follow the same
 * pattern.
 */
internal fun Class<*>.isBoolean(): Boolean {
    return Boolean::class.java.isAssignableFrom(this) || java.lang.Boolean::class.java.isAssignableFrom(this) ||
            Boolean::class.javaPrimitiveType?.isAssignableFrom(this) == true
}

internal fun Class<*>.isCollection(): Boolean = java.util.Collection::class.java.isAssignableFrom(this)

internal fun Class<*>.isDouble(): Boolean {
    return Double::class.java.isAssignableFrom(this) || java.lang.Double::class.java.isAssignableFrom(this) ||
            Double::class.javaPrimitiveType?.isAssignableFrom(this) == true
}

internal fun Class<*>.isFloat(): Boolean {
    return Float::class.java.isAssignableFrom(this) || java.lang.Float::class.java.isAssignableFrom(this) ||
            Float::class.javaPrimitiveType?.isAssignableFrom(this) == true
}

internal fun Class<*>.isHashMap(): Boolean = HashMap::class.java.isAssignableFrom(this)

internal fun Class<*>.isHashSet(): Boolean = HashSet::class.java.isAssignableFrom(this)

internal fun Class<*>.isInt(): Boolean {
    return Int::class.java.isAssignableFrom(this) || Integer::class.java.isAssignableFrom(this) ||
            Int::class.javaPrimitiveType?.isAssignableFrom(this) == true
}

internal fun Class<*>.isIterable(): Boolean = Iterable::class.java.isAssignableFrom(this)

internal fun Class<*>.isJsonElement(): Boolean = JsonElement::class.java.isAssignableFrom(this)

internal fun Class<*>.isLinkedHashSet(): Boolean = LinkedHashSet::class.java.isAssignableFrom(this)

internal fun Class<*>.isLinkedList(): Boolean = LinkedList::class.java.isAssignableFrom(this)

/**
 * Kotlin's read-only and mutable collection types map to the same java.util interface, so isList
 * and isMutableList, isMap and isMutableMap, and isSet and isMutableSet each give the same answer.
 */
internal fun Class<*>.isList(): Boolean = List::class.java.isAssignableFrom(this)

internal fun Class<*>.isLong(): Boolean {
    return Long::class.java.isAssignableFrom(this) || java.lang.Long::class.java.isAssignableFrom(this) ||
            Long::class.javaPrimitiveType?.isAssignableFrom(this) == true
}

internal fun Class<*>.isMap(): Boolean = Map::class.java.isAssignableFrom(this)

internal fun Class<*>.isMutableList(): Boolean = MutableList::class.java.isAssignableFrom(this)

internal fun Class<*>.isMutableMap(): Boolean = MutableMap::class.java.isAssignableFrom(this)

internal fun Class<*>.isMutableSet(): Boolean = MutableSet::class.java.isAssignableFrom(this)

internal fun Class<*>.isSet(): Boolean = MutableSet::class.java.isAssignableFrom(this)

internal fun Class<*>.isShort(): Boolean {
    return Short::class.java.isAssignableFrom(this) || java.lang.Short::class.java.isAssignableFrom(this) ||
            Short::class.javaPrimitiveType?.isAssignableFrom(this) == true
}

internal fun Class<*>.isString(): Boolean = String::class.java.isAssignableFrom(this)

internal fun Class<*>.isTreeMap(): Boolean = TreeMap::class.java.isAssignableFrom(this)
