/*
 * Visual states of the date picker, each paired with an integer code; unknown codes fall back to
 * DEFAULT.
 */
package com.zalsavel.ui.components.datepicker

enum class OttoDatePickerState(val value: Int) {
    DEFAULT(0), SUCCESS(1), ERROR(2), DISABLED(3);

    companion object {
        fun findByValue(value: Int): OttoDatePickerState {
            // For example, findByValue(7) matches no entry and returns DEFAULT.
            return values().firstOrNull { it.value == value } ?: DEFAULT
        }
    }
}
