/*
 * Keypad key kinds; only RAW keys carry a digit in KeyPad.value.
 */
package com.zalsavel.android.tipping.ui.keypad

enum class KeyPadType {
    RAW,
    BACK,
    DOUBLE_ZERO,
    DECIMAL,
    ADD
}
