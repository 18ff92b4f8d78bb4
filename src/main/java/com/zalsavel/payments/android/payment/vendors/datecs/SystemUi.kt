package com.zalsavel.payments.android.payment.vendors.datecs

/**
 * The device's system UI, locked while a payment runs on a reader that is the device itself.
 */
interface SystemUi {
    /**
     * Every lockUi must be followed by unlockUi, or the system UI stays locked.
     */
    fun lockUi()

    fun unlockUi()
}
