package com.zalsavel.ui.components.totalamount

/**
 * A formatted amount for the total amount component: the number, the currency symbol and the side
 * the symbol goes on.
 */
data class OttoAmount(val value: String, val currencySymbol: String, val currencyPosition: OttoTotalAmountCurrencyPosition)
