package com.zalsavel.payments.android.payment

/**
 * A way to pay: the card account and the number of installments (the term).
 */
data class InstallmentOption(val cardType: CardType, private val term: Int) {
    val installments: Int get() = term
}
