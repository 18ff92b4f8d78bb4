/*
 * Hands the shared cached QR code generator the Venmo inner icon drawable and adds no behaviour of
 * its own.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.content.Context
import com.zalsavel.android.qrc.ui.payment.CachedQrCodeGenerator
import com.zalsavel.android.qrc.venmo.sdk.R

internal class VenmoCachedQrCodeGenerator(context: Context) : CachedQrCodeGenerator(context, R.drawable.venmo_qrc_qr_code_inner_icon)
