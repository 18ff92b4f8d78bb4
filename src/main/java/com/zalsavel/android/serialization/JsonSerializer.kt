/*
 * Declares the serializer contract plus a companion whose static serializeToString builds a fresh
 * JsonSerializerImpl on every call.
 */
package com.zalsavel.android.serialization

interface JsonSerializer {
    fun serializeToJson(obj: Any?): JsonElement
    fun serializeToString(obj: Any?): String

    companion object {
        fun create(): JsonSerializer {
            return JsonSerializerImpl()
        }

        fun serializeToString(obj: Any): String {
            return create().serializeToString(obj)
        }
    }
}
