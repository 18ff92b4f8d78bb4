/*
 * Turns JSON text into objects by creating a fresh context per call, letting the shared parser
 * feed it, then reading the context's result.
 */
package com.zalsavel.android.serialization

import kotlin.reflect.KClass

internal class JsonDeserializerImpl : JsonDeserializer {

    private val parser: JsonParser = JsonParser()

    override fun <T : Any> deserialize(json: String, typeWrapper: TypeWrapper<T>): T {
        // The generic arguments are spread into the context so parameterized targets like
        // List<String> keep their element type; the final cast is unchecked.
        return GenericJsonDeserializerContext(
                rawType = typeWrapper.rawType,
                genericTypeArguments = *typeWrapper.genericTypeArguments
        ).also { context ->
            parser.parse(json, context)
        }.deserializedObject as T
    }

    override fun <T : Any> deserialize(json: String, type: KClass<T>): T {
        // JSON element targets get a context that builds the element tree directly; any other
        // class goes through the generic context.
        return when (type.java.isJsonElement()) {
            true -> JsonElementDeserializerContext()
                    .also { context ->
                        parser.parse(json, context)
                    }
                    .run {
                        // Class.cast throws ClassCastException if the produced object is not an
                        // instance of the requested type.
                        type.java.cast(deserializedObject)
                    }
            else -> GenericJsonDeserializerContext(
                    rawType = type.java
            ).also { context ->
                parser.parse(json, context)
            }.run {
                type.java.cast(deserializedObject)
            }
        }
    }
}
