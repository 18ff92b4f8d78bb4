/*
 * Holds a tip amount that is typed digit by digit. Each accepted digit shifts the existing digits
 * left, and the value is capped at 99999999. Every accepted change is also written into an
 * observable amount state.
 */
package com.zalsavel.android.tipping.core

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State

class EditableTippingAmount(value: Long, private val allowCents: Boolean) {

    var currentAmount: Long = minOf(value, MAX_VALUE)
        private set
    private val _amount = MutableState.create(currentAmount)
    val amount: State<Long> = _amount

    fun addDigit(c: Char) = addDigit(Character.getNumericValue(c))
    fun addDoubleZero() {
        addDigit('0')
        addDigit('0')
    }

    fun clear() = setCurrentAmount(0)
    fun addDigit(digit: Int) {
        // Without cents, a digit counts in whole units: with 250 stored, typing 3 gives 250*10+300
        // = 2800.
        val digitToAdd = if (!allowCents) digit * 100 else digit
        val newValue = currentAmount * 10 + digitToAdd
        if (newValue <= MAX_VALUE) {
            setCurrentAmount(newValue)
        }
    }

    private fun setCurrentAmount(value: Long) {
        if (value <= MAX_VALUE) {
            currentAmount = value
            _amount.update { value }
        }
    }

    companion object {
        private const val MAX_VALUE = 99999999L
    }
}
