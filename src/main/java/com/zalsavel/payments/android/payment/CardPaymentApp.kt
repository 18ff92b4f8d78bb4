package com.zalsavel.payments.android.payment

/**
 * A payment application of the presented card, which the cardholder may choose.
 */
interface CardPaymentApp {
    val id: Int
    val name: String
}
