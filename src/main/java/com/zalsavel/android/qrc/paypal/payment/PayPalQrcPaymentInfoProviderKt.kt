/*
 * Builds the payment info provider behind the public interface; its arguments are ordered context
 * then auth, the reverse of the activation factory.
 */
package com.zalsavel.android.qrc.paypal.payment

import android.content.Context

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.commons.util.ExternalConfig

public fun PayPalQrcPaymentInfoProvider.Companion.create(
    externalConfig: ExternalConfig,
    context: Context,
    auth: ZettleAuth
): PayPalQrcPaymentInfoProvider {
    return PayPalQrcPaymentInfoProviderImpl(externalConfig, context, auth)
}
