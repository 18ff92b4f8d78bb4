package com.zalsavel.payments.android.bluetooth

/**
 * Pairs one ScanResult with its ScanEventType as an immutable value.
 */
data class ScanEvent(val type: ScanEventType, val item: ScanResult)
