package com.zalsavel.payments.android.payment

enum class CardEntryStatus {
    None,
    TryAnotherCard,
    PresentChip,
    ScaChallenge,
    OnDeviceCVMRequired
}
