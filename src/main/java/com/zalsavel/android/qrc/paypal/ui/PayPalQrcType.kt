package com.zalsavel.android.qrc.paypal.ui

/**
 * This enum class indicates the supported qrc types.
 */
enum class PayPalQrcType {
    /**
     * Default appearance used by the activation intent builder.
     */
    PayPal,
    Venmo;
}
