package com.zalsavel.payments.android.payment

enum class BatteryStatus {
    Charging,
    NotCharging,
    LowLevel
}
