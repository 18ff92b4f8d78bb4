/*
 * String resource id set as the QR code screen's subtitle.
 */
package com.zalsavel.android.qrc.ui.payment

import androidx.annotation.StringRes

class QrCodeFragmentResources(
    @StringRes val paymentReady: Int
)
