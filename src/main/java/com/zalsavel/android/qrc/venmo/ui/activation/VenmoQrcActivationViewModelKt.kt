/*
 * Holds the Venmo key tag used by the global context lookups.
 */
@file:JvmName("VenmoQrcActivationViewModelKt")

package com.zalsavel.android.qrc.venmo.ui.activation

import com.zalsavel.android.qrc.model.QrcPaymentType

internal val tag = QrcPaymentType.Venmo.toString()
