/*
 * Bundles the transaction and activation managers into one holder so both can be passed around
 * together.
 */
package com.zalsavel.android.qrc.venmo

import com.zalsavel.android.qrc.activation.QrcActivationManagerInternal
import com.zalsavel.android.qrc.transaction.QrcTransactionManagerInternal

internal class VenmoQrcSDKDelegate(
    val transactionManager: QrcTransactionManagerInternal,
    val activationManager: QrcActivationManagerInternal
)
