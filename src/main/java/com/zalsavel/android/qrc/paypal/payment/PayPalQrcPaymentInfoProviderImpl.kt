/*
 * Chooses the learn-more body and footer for the payment info view, using the shared getCountryId
 * lookup to decide between US texts and default texts. Both methods resolve the chosen resource to
 * a String right away.
 */
package com.zalsavel.android.qrc.paypal.payment

import android.content.Context

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.commons.util.ExternalConfig
import com.zalsavel.android.qrc.paypal.activation.getCountryId
import com.zalsavel.android.qrc.paypal.sdk.R

internal class PayPalQrcPaymentInfoProviderImpl(
    private val externalConfig: ExternalConfig,
    private val context: Context,
    private val auth: ZettleAuth
) : PayPalQrcPaymentInfoProvider {
    /**
     * Any non-US result, including a null country, gets the default body.
     */
    override fun getLearnMoreBody(): String = if (auth.getCountryId(externalConfig) == CountryId.US) {
        context.getString(R.string.paypal_qrc_payment_info_lean_more_body_us)
    } else {
        context.getString(R.string.paypal_qrc_payment_info_lean_more_body)
    }

    /**
     * Makes the same US-or-default choice as the body, but picks the resource id in a when and
     * then resolves it.
     */
    override fun getLearnMoreFooter(): String = when (auth.getCountryId(externalConfig)) {
        CountryId.US -> R.string.paypal_qrc_payment_info_lean_more_body_2_us
        else -> R.string.paypal_qrc_payment_info_lean_more_body_2
    }.let(context::getString)
}
