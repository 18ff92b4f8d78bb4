/*
 * Single or range mode of the date picker, looked up by integer code with SINGLE as fallback.
 */
package com.zalsavel.ui.components.datepicker

enum class OttoDatePickerType(val value: Int) {
    SINGLE(0), RANGE(1);

    companion object {
        fun findByValue(value: Int): OttoDatePickerType {
            return values().firstOrNull { it.value == value } ?: SINGLE
        }
    }
}
