@file:JvmName("PayPalQrcRetrieveFailureReasonKt")

package com.zalsavel.android.qrc.paypal.refund

import com.zalsavel.android.qrc.refund.RetrieveFailureReason

/**
 * Maps the refund library's [RetrieveFailureReason] to our SDK's [PayPalQrcRetrieveFailureReason]
 * class.
 *
 * @return an instance of [PayPalQrcRetrieveFailureReason].
 */
internal fun RetrieveFailureReason.toPayPalQrcRetrieveFailureReason(): PayPalQrcRetrieveFailureReason =
    when (this) {
        is RetrieveFailureReason.NetworkError -> PayPalQrcRetrieveFailureReason.NetworkError()
        is RetrieveFailureReason.NotAuthenticated -> PayPalQrcRetrieveFailureReason.NotAuthenticated()
        is RetrieveFailureReason.NotAuthorized -> PayPalQrcRetrieveFailureReason.NotAuthorized()
        is RetrieveFailureReason.NotFound -> PayPalQrcRetrieveFailureReason.NotFound()
        is RetrieveFailureReason.TechnicalError -> PayPalQrcRetrieveFailureReason.TechnicalError()
    }
