package com.zalsavel.payments.android.payment

enum class CardEntryMode {
    Contactless,
    Chip,
    Magstripe
}
