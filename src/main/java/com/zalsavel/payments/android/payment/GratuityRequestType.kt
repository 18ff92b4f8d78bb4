package com.zalsavel.payments.android.payment

/**
 * Whether the reader asks for the total to pay (tip included) or for the tip on top of the amount.
 */
enum class GratuityRequestType {
    Total,
    Extra
}
