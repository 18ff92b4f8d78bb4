package com.zalsavel.android.auth.model

enum class PaymentType {
    CARD,
    CASH,
    INVOICE,
    GIFTCARD,
    KLARNA,
    ALIPAY,
    PAYPAL,
    VENMO
}
