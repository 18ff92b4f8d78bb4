/*
 * Maps a stored integer code to a total-amount type; unknown codes fall back to STATIC.
 */
package com.zalsavel.ui.components.totalamount

enum class OttoTotalAmountType(val value: Int) {
    STATIC(0),
    INTERACTIVE(1);

    companion object {
        fun findByValue(value: Int) = values().firstOrNull { it.value == value } ?: STATIC
    }
}
