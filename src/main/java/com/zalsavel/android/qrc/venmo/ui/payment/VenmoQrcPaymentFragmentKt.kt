/*
 * Defines the payment-method name and info-about string resources that the Venmo payment fragment
 * hands to its shared base.
 */
@file:JvmName("VenmoQrcPaymentFragmentKt")

package com.zalsavel.android.qrc.venmo.ui.payment

import com.zalsavel.android.qrc.ui.payment.PaymentFragmentResources
import com.zalsavel.android.qrc.venmo.sdk.R

internal val venmoPaymentFragmentResources = PaymentFragmentResources(
    R.string.venmo_qrc_payment_method_name,
    R.string.venmo_qrc_payment_info_about
)
