/*
 * Reads the QrcPaymentResult that PaymentActivity stored in a returned intent, setting the class
 * loader first and throwing IllegalArgumentException when it is missing.
 */
@file:JvmName("PaymentActivityKt")

package com.zalsavel.android.qrc.ui.payment

import android.content.Intent

fun QrcPaymentResult.Companion.fromIntent(intent: Intent): QrcPaymentResult {
    intent.setExtrasClassLoader(QrcPaymentResult::class.java.classLoader)
    return intent.getParcelableExtra<QrcPaymentResult>(PaymentActivity.RESULT_EXTRA_PAYLOAD_QRC)
        ?: throw IllegalArgumentException("Intent has no result")
}
