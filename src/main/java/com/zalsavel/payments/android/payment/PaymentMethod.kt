package com.zalsavel.payments.android.payment

enum class PaymentMethod {
    Chip,
    Swipe,
    Contactless
}
