package com.zalsavel.android.qrc.model

/**
 *  Builder for QR code payment references
 */
class QrcReferencesBuilder {
    private val references = mutableMapOf<String, String>()
    private var size = 0

    /**
     * Adds a reference entry
     * @param key The key as String
     * @param value The value as String
     * @return The QrcReferencesBuilder
     */
    fun put(key: String, value: String): QrcReferencesBuilder {
        // Keys in RESERVED_KEYS are refused, so callers cannot set "apiReference".
        require(key !in RESERVED_KEYS) { "Key '$key' is reserved for internal use" }
        require(key !in references) { "Key '$key' already exists" }
        // The size counts the bytes of the key and the value in the platform default charset, not
        // characters. For example, key "a" with value "é" counts as 1 + 2 = 3 bytes under UTF-8.
        val pushed = key.toByteArray().count() + value.toByteArray().count()
        // The running total may reach exactly 4096 bytes. A put that would go past it throws, and
        // the builder is left unchanged.
        require(MAX_REFERENCE_SIZE >= size + pushed) {
            "Reference object can't contain more than $MAX_REFERENCE_SIZE bytes. Requested size is ${size + pushed}"
        }
        references[key] = value
        size += pushed
        return this
    }

    /**
     * Builds a QrcReferences containing the entries in the builder
     * @return a QrcReferences object
     */
    fun build(): QrcReferences = QrcReferencesImpl(references)
}

private val RESERVED_KEYS = arrayOf("apiReference")
private const val MAX_REFERENCE_SIZE = 4 * 1024
private const val KEY_REFERENCES_API_REFERENCE = "apiReference"
