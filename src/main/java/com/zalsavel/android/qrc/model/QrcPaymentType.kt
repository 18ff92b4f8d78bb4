/*
 * Lists supported QR code processors as sealed singletons, each printing its display name, and
 * maps each one to its PaymentType. Because the when is exhaustive over the sealed class, adding a
 * processor forces a new mapping.
 */
package com.zalsavel.android.qrc.model

import com.zalsavel.android.auth.model.PaymentType

/**
 *  A representation of supported QR Code payment processors
 *  See: [com.zalsavel.android.auth.model.PaymentType]
 */
sealed class QrcPaymentType(private val toString: String) {
    override fun toString() = toString

    object PayPal : QrcPaymentType("PayPal")

    object Venmo : QrcPaymentType("Venmo")

    object Alipay : QrcPaymentType("Alipay")
}

internal fun QrcPaymentType.toPaymentType(): PaymentType {
    return when (this) {
        QrcPaymentType.Alipay -> PaymentType.ALIPAY
        QrcPaymentType.PayPal -> PaymentType.PAYPAL
        QrcPaymentType.Venmo -> PaymentType.VENMO
    }
}
