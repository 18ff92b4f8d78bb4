package com.zalsavel.android.serialization

import java.math.BigDecimal

/**
 * Although java and Kotlin have some primitives they each represent a different number of bytes and types which is
 * not optimal.
 *
 * Therefor we use [Any] and switch when we need to read the value.
 */
class JsonPrimitive private constructor(private val value: Any) : JsonElement() {
    /**
     * Reads the text form, so any value other than a case-insensitive "true" gives false.
     */
    val asBoolean: Boolean get() = value.toString().toBoolean()
    val asShort: Short get() = value.asShort()
    val asInt: Int get() = value.asInt()
    val asFloat: Float get() = value.asFloat()
    val asLong: Long get() = value.asLong()
    val asDouble: Double get() = value.asDouble()
    val asBigDecimal: BigDecimal get() = value.asBigDecimal()
    val asString: String get() = value.toString()

    /**
     * The typed constructors keep value to these eight types, which the as* readers switch on.
     */
    constructor(value: Boolean) : this(value as Any)
    constructor(value: Int) : this(value as Any)
    constructor(value: Long) : this(value as Any)
    constructor(value: Double) : this(value as Any)
    constructor(value: Float) : this(value as Any)
    constructor(value: Short) : this(value as Any)
    constructor(value: String) : this(value as Any)
    constructor(value: BigDecimal) : this(value as Any)

    override fun toString(): String {
        // Only strings are wrapped in quotes; numbers and booleans print bare.
        return if (value is String) "\"$value\"" else value.toString()
    }
}
