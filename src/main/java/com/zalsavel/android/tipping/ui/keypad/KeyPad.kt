/*
 * Pairs a key type with a digit value; non-digit keys default to 0.
 */
package com.zalsavel.android.tipping.ui.keypad

class KeyPad(
    val type: KeyPadType,
    val value: Int
) {
    constructor(type: KeyPadType)
        : this(type, 0)

    constructor(value: Int)
        : this(KeyPadType.RAW, value)
}
