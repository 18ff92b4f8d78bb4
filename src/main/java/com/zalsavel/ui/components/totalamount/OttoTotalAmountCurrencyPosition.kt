package com.zalsavel.ui.components.totalamount

enum class OttoTotalAmountCurrencyPosition(val value: Int) {
    START(0),
    END(1);

    companion object {
        /**
         * Any unknown value, for example 7, falls back to START.
         */
        fun findByValue(value: Int) = values().firstOrNull { it.value == value } ?: START
    }
}
