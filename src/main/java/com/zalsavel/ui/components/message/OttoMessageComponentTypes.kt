/*
 * Static or interactive message kinds; findByValue returns STATIC for unmatched integers.
 */
package com.zalsavel.ui.components.message

enum class OttoMessageComponentTypes(
    val value: Int
) {
    STATIC(0),
    INTERACTIVE(1);

    companion object {
        fun findByValue(value: Int) = values().firstOrNull { it.value == value } ?: STATIC
    }
}
