/*
 * Visual styles keyed by integer value; findByValue maps unmatched values to DEFAULT.
 */
package com.zalsavel.ui.components.message

enum class OttoMessageComponentStyles(
    val value: Int
) {
    DEFAULT(0),
    INFO(1),
    SUCCESS(2),
    WARNING(3),
    ERROR(4);

    companion object {
        fun findByValue(value: Int) = values().firstOrNull { it.value == value } ?: DEFAULT
    }
}
