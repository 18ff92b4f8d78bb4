/*
 * Parcelable outcome of a PayPal QR code payment. It is completed with the payment, failed with a
 * mapped reason, or canceled.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class PayPalQrcPaymentResult : Parcelable {

    @Parcelize
    class Completed(val payment: PayPalQrcPayment) : PayPalQrcPaymentResult() {
        /**
         * Builds on the parent's text, giving "PayPalQrcPaymentResult#Completed"; the other
         * subclasses follow the same pattern.
         */
        override fun toString(): String = super.toString() + "#Completed"
    }

    @Parcelize
    class Failed(val reason: PayPalQrcPaymentFailureReason) : PayPalQrcPaymentResult() {
        override fun toString(): String = super.toString() + "#Failed"
    }

    @Parcelize
    class Canceled : PayPalQrcPaymentResult() {
        override fun toString(): String = super.toString() + "#Canceled"
    }

    override fun toString(): String = "PayPalQrcPaymentResult"

    companion object
}
