/*
 * Maps the PIN bypass support states to integer codes; deserialize searches for the matching code
 * and throws AssertionError for any other, such as 5.
 */
package com.zalsavel.payments.android.readers.core.configuration

enum class PinByPassSupported(private val value: Int) {
    Unknown(-1),
    Supported(0),
    NotSupported(1);

    fun serialize() = value

    companion object {
        @JvmStatic
        fun deserialize(value: Int): PinByPassSupported = values().firstOrNull { it.value == value }
                ?: throw AssertionError("Unknown PinByPassSupported value $value")
    }
}
