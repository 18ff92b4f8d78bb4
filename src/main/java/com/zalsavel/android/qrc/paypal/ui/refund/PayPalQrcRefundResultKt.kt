@file:JvmName("PayPalQrcRefundResultKt")

package com.zalsavel.android.qrc.paypal.ui.refund

import com.zalsavel.android.qrc.paypal.ui.payment.toPaypalQrcType
import com.zalsavel.android.qrc.ui.refund.QrcRefund

/**
 * Custom mapper to convert a [QrcRefund] into PayPal QR Code refund
 */
fun QrcRefund.toPayPalQrcRefund(): PayPalQrcRefund {
    // Named arguments allow originalAmount to be given last while the constructor takes it before
    // reference; the type is converted through the shared payment mapper.
    return PayPalQrcRefund(
        type = type.toPaypalQrcType(),
        amount = amount,
        reference = reference,
        transactionId = transactionId,
        originalAmount = originalAmount
    )
}
