/*
 * Holds the single Venmo string resource ID for the QR-code-ready text.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import com.zalsavel.android.qrc.ui.payment.QrCodeFragmentResources
import com.zalsavel.android.qrc.venmo.sdk.R

internal val venmoQrCodeFragmentResources = QrCodeFragmentResources(R.string.venmo_qrc_payment_ready)
