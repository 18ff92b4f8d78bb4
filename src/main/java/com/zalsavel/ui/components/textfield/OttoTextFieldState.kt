package com.zalsavel.ui.components.textfield

/**
 * States that the text field can be in
 */
enum class OttoTextFieldState(val value: Int) {
    DEFAULT(0),
    SUCCESS(1),
    ERROR(2),
    DISABLED(3);

    companion object {
        fun findByValue(value: Int): OttoTextFieldState {
            // Values are matched by number, not ordinal; for example 5 matches nothing and gives
            // DEFAULT.
            return values().firstOrNull { it.value == value }
                ?: DEFAULT
        }
    }
}
