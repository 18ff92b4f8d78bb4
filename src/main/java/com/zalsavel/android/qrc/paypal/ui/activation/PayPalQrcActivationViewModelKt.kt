/*
 * Supplies the key tag for PayPal service lookups in the view model factory.
 */
package com.zalsavel.android.qrc.paypal.ui.activation

import com.zalsavel.android.qrc.model.QrcPaymentType

internal val tag = QrcPaymentType.PayPal.toString()
