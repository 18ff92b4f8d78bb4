package com.zalsavel.payments.android.core

data class LocationData(
    val longitude: Double,
    val latitude: Double,
    val accuracy: Double
)
