/*
 * Mutable JSON array holding elements in insertion order and rendering them as bracketed,
 * comma-separated text. Mutators return the same instance so calls can be chained.
 */
package com.zalsavel.android.serialization

internal class JsonArray : JsonElement() {

    private val _values: MutableList<JsonElement> = mutableListOf()
    /**
     * Read-only view of the same backing list, so it reflects later pushes and removals rather
     * than a snapshot.
     */
    val values: List<JsonElement> = _values
    val length: Int
        get() = _values.size

    operator fun get(i: Int): JsonElement = _values[i]

    fun push(value: JsonElement): JsonArray {
        _values.add(value)
        return this
    }

    fun remove(value: JsonElement): JsonArray {
        // Removes only the first equal element and leaves the array unchanged if none matches.
        _values.remove(value)
        return this
    }

    fun removeAt(index: Int): JsonArray {
        _values.removeAt(index)
        return this
    }

    operator fun set(i: Int, value: JsonElement) {
        _values[i] = value
    }

    /**
     * Output is valid JSON only if each element's own toString renders JSON.
     */
    override fun toString(): String = _values.joinToString(",", "[", "]")
}
