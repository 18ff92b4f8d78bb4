/*
 * Callback receiving each KeyPad press; TippingAmountViewModel implements it.
 */
package com.zalsavel.android.tipping.ui.keypad

fun interface KeyPadPressListener {
    fun onKeyPadPress(key: KeyPad)
}
