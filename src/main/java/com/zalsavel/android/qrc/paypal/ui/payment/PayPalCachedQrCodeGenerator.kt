/*
 * Configures the shared CachedQrCodeGenerator to use the paypal_qrc_qr_code_inner_icon drawable as
 * its logo, and adds no other behaviour.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.content.Context
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.payment.CachedQrCodeGenerator

internal class PayPalCachedQrCodeGenerator(
    context: Context,
) : CachedQrCodeGenerator(
    context = context,
    logoRes = R.drawable.paypal_qrc_qr_code_inner_icon
)
