/*
 * Builds a PaymentStorage for a QRC payment type. PayPal, Venmo and Alipay each get their own
 * private SharedPreferences file, so their onboarding flags are stored apart.
 */
package com.zalsavel.android.qrc.storage

import android.content.Context

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.qrc.model.QrcPaymentType

private const val KEY_SHOW_PAYMENT_INFO = "KEY_SHOW_PAYMENT_INFO"

private const val PREF_NAME_PAYPAL = "zalsaVel-Go-PayPalQrc-Sdk-Storage"

private const val PREF_NAME_VENMO = "zalsaVel-Go-VenmoQrc-Sdk-Storage"

private const val PREF_NAME_ALIPAY = "zalsaVel-Go-AlipayQrc-Sdk-Storage"
/**
 * Creates an instance of the payment storage implementation
 */
fun PaymentStorage.Companion.create(paymentType : QrcPaymentType, context: Context, auth: ZettleAuth): PaymentStorage =
        PaymentStorageImpl(context.getSharedPreferences(when (paymentType) {
            // The when is used as an expression with no else branch, so any new payment type fails
            // to compile until it gets a file name here.
            QrcPaymentType.PayPal -> PREF_NAME_PAYPAL
            QrcPaymentType.Venmo -> PREF_NAME_VENMO
            QrcPaymentType.Alipay -> PREF_NAME_ALIPAY
        } , Context.MODE_PRIVATE), auth)
