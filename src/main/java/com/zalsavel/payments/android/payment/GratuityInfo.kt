package com.zalsavel.payments.android.payment

/**
 * Requested marks a pending prompt; Value holds the settled tip amount, zero when skipped.
 */
sealed class GratuityInfo {
    // gratuity is not requested
    object NotRequested : GratuityInfo()

    // gratuity is requested
    class Requested(val inApp: Boolean) : GratuityInfo()

    // gratuity information from user
    class Value(val amount: Long) : GratuityInfo()
}
