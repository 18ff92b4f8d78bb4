/*
 * Holds one internal transaction manager and one internal activation manager together and exposes
 * both as public read-only properties.
 */
package com.zalsavel.android.qrc.paypal

import com.zalsavel.android.qrc.activation.QrcActivationManagerInternal
import com.zalsavel.android.qrc.transaction.QrcTransactionManagerInternal

class PayPalQrcSDKDelegate(
    val transactionManager: QrcTransactionManagerInternal,
    val activationManager: QrcActivationManagerInternal
)
