package com.zalsavel.payments.android.payment

enum class CardType {
    Debit,
    Credit,
    Any
}
