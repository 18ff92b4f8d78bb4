/*
 * Carries one payment's type, amount, reference and transaction id; @Parcelize generates its
 * Parcelable code so it can travel in Bundles and Intents.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Parcelable
import com.zalsavel.android.qrc.paypal.ui.PayPalQrcType
import kotlinx.parcelize.Parcelize

@Parcelize
class PayPalQrcPayment(
    val type: PayPalQrcType,
    val amount: Long,
    val reference: String,
    val transactionId: String,
) : Parcelable
