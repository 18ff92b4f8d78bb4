/*
 * Converts any object into a JsonElement tree by testing its runtime class against a fixed order
 * of cases: null, class references, scalars, iterables, arrays, maps, and finally annotated fields
 * of any other object. Container elements and field values go back through serializeToJson, so the
 * output nests as deeply as the object graph. serializeToString only renders that tree as text.
 */
package com.zalsavel.android.serialization

import com.zalsavel.android.serialization.annotations.JsonSerialize
import java.math.BigDecimal
import kotlin.reflect.KClass

class JsonSerializerImpl : JsonSerializer {

    override fun serializeToJson(obj: Any?): JsonElement {
        // A null obj gives a null clazz, and that is the only way to reach JsonNull.
        val clazz = obj?.javaClass
        if (clazz == null) {
            return JsonNull()
        } else if (obj is Class<*>) {
            return JsonPrimitive(obj.name)
        } else if (obj is KClass<*>) {
            return JsonPrimitive(obj.java.name)
        } else if (clazz.isBigDecimal()) {
            return JsonPrimitive(obj as BigDecimal)
        } else if (clazz.isEnum) {
            return JsonPrimitive((obj as Enum<*>).name)
        } else if (clazz.isBoolean()) {
            return JsonPrimitive(obj as Boolean)
        } else if (clazz.isInt()) {
            return JsonPrimitive(obj as Int)
        } else if (clazz.isLong()) {
            return JsonPrimitive(obj as Long)
        } else if (clazz.isShort()) {
            return JsonPrimitive(obj as Short)
        } else if (clazz.isFloat()) {
            return JsonPrimitive(obj as Float)
        } else if (clazz.isDouble()) {
            return JsonPrimitive(obj as Double)
        } else if (clazz.isString()) {
            return JsonPrimitive(obj as String)
        } else if (clazz.isIterable()) {
            val jsonArray = JsonArray()
            for (element in obj as Iterable<*>) {
                jsonArray.push(serializeToJson(element))
            }
            return jsonArray
        } else if (clazz.isArray) {
            val jsonArray = JsonArray()
            // Reflective Array access also covers primitive arrays such as IntArray, boxing each
            // element.
            for (i in 0 until java.lang.reflect.Array.getLength(obj)) {
                jsonArray.push(serializeToJson(java.lang.reflect.Array.get(obj, i)))
            }
            return jsonArray
        } else if (clazz.isMap()) {
            val jsonMap = JsonObject()
            for (entry in (obj as Map<*, *>).entries) {
                val key = entry.key
                val value = entry.value
                // A null key becomes "null", and keys 1 and "1" both become "1".
                jsonMap.put(key.toString(), serializeToJson(value))
            }
            return jsonMap
        } else {
            val jsonObject = JsonObject()
            val fields = clazz
                .allFields
                .filter { it.isAnnotationPresent(JsonSerialize::class.java) }
                .associateWith {
                    it.getAnnotation(JsonSerialize::class.java)
                }
            // Annotated Kotlin properties carry their annotations on synthetic "<name>$annotations" methods
            val methods = clazz
                .allMethods
                .filter { it.isAnnotationPresent(JsonSerialize::class.java) }
                .associateBy(
                    keySelector = { clazz.findField(it.name.split("\$annotations")[0]) },
                    valueTransform = {
                        it.getAnnotation(JsonSerialize::class.java)
                    }
                )
            // On the same Field key, the method entry replaces the field entry. A method named
            // "count$annotations" is keyed by findField("count"), and a null result is skipped
            // below.
            for ((field, annotation) in fields + methods) {
                if (field != null) {
                    val prevIsAccessible = field.isAccessible
                    field.isAccessible = true
                    // The annotation's value, not the field name, becomes the JSON key.
                    jsonObject.put(annotation.value, serializeToJson(field.get(obj)))
                    field.isAccessible = prevIsAccessible
                }
            }
            return jsonObject
        }
    }

    override fun serializeToString(obj: Any?): String {
        return serializeToJson(obj).toString()
    }
}
