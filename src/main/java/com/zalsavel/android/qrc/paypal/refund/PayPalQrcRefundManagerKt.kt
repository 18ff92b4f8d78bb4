@file:JvmName("PayPalQrcRefundManagerKt")

package com.zalsavel.android.qrc.paypal.refund

import com.zalsavel.android.qrc.refund.QrcRefundManager

/**
 * Create a new [PayPalQrcRefundManager] to execute refund requests on QRC payments using PayPal UI,
 * using the given [QrcRefundManager] as delegate.
 * @param delegate the [QrcRefundManager] used to execute the refund requests
 * @return a new [PayPalQrcRefundManager]
 */
fun PayPalQrcRefundManager.Companion.create(delegate: QrcRefundManager): PayPalQrcRefundManager =
        PayPalQrcRefundManagerImpl(delegate)
