/*
 * Supplies the string resource ids for the PayPal method name and info text used by the payment
 * fragment.
 */
@file:JvmName("PayPalQrcPaymentFragmentKt")

package com.zalsavel.android.qrc.paypal.ui.payment

import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.payment.PaymentFragmentResources

internal val payPalPaymentFragmentResources = PaymentFragmentResources(
    R.string.paypal_qrc_payment_method_name,
    R.string.paypal_qrc_payment_info_about
)
