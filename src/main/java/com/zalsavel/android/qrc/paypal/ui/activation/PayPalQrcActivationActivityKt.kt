/*
 * Holds the PayPal activation activity resources, setting only the title to the PayPal payment
 * method name.
 */
@file:JvmName("PayPalQrcActivationActivityKt")

package com.zalsavel.android.qrc.paypal.ui.activation

import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.activation.ActivationActivityResources

internal val payPalQrcActivationResources = ActivationActivityResources(
    title = R.string.paypal_qrc_payment_method_name
)
