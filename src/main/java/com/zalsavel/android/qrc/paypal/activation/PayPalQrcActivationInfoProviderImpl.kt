/*
 * Picks country-specific activation texts and link URLs from the country that the auth object
 * reports for the external config. Every getter asks for the country again, so nothing is cached
 * and a changed country takes effect on the next call. The link getters map a country to a string
 * resource and resolve it through the context, giving null for countries without a mapping. The
 * text getters instead fall back to a default resource for every country other than US.
 */
package com.zalsavel.android.qrc.paypal.activation

import android.content.Context

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.commons.util.ExternalConfig
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.activation.QrcLinkType

internal class PayPalQrcActivationInfoProviderImpl(
    private val externalConfig: ExternalConfig,
    private val auth: ZettleAuth,
    private val context: Context
) : PayPalQrcActivationInfoProvider {

    /**
     * Only GB, DE, FR, IT and ES have a general terms link; any other country, US included, yields
     * null.
     */
    private fun getGeneralTermsUrl(): String? =
        when (auth.getCountryId(externalConfig)) {
            CountryId.GB -> R.string.paypal_qrc_url_general_terms_uk
            CountryId.DE -> R.string.paypal_qrc_url_general_terms_de
            CountryId.FR -> R.string.paypal_qrc_url_general_terms_fr
            CountryId.IT -> R.string.paypal_qrc_url_general_terms_it
            CountryId.ES -> R.string.paypal_qrc_url_general_terms_es
            else -> null
        }
            ?.let { context.getString(it) }

    /**
     * Uses the same five countries as the general terms link, so US again yields null.
     */
    private fun getPaymentsTermsUrl(): String? =
        when (auth.getCountryId(externalConfig)) {
            CountryId.GB -> R.string.paypal_qrc_url_payment_terms_uk
            CountryId.DE -> R.string.paypal_qrc_url_payment_terms_de
            CountryId.FR -> R.string.paypal_qrc_url_payment_terms_fr
            CountryId.IT -> R.string.paypal_qrc_url_payment_terms_it
            CountryId.ES -> R.string.paypal_qrc_url_payment_terms_es
            else -> null
        }
            ?.let { context.getString(it) }

    /**
     * Uses the same five countries as the other terms links, so US again yields null.
     */
    private fun getPrivacyTermsUrl(): String? =
        when (auth.getCountryId(externalConfig)) {
            CountryId.GB -> R.string.paypal_qrc_url_privacy_terms_uk
            CountryId.DE -> R.string.paypal_qrc_url_privacy_terms_de
            CountryId.FR -> R.string.paypal_qrc_url_privacy_terms_fr
            CountryId.IT -> R.string.paypal_qrc_url_privacy_terms_it
            CountryId.ES -> R.string.paypal_qrc_url_privacy_terms_es
            else -> null
        }
            ?.let { context.getString(it) }

    /**
     * Unlike the terms links, US also has a read-more URL, so this is the only link a US account
     * gets.
     */
    private fun getReadMoreUrl(): String? =
        when (auth.getCountryId(externalConfig)) {
            CountryId.US -> R.string.paypal_qrc_url_read_more_us
            CountryId.GB -> R.string.paypal_qrc_url_read_more_uk
            CountryId.DE -> R.string.paypal_qrc_url_read_more_de
            CountryId.FR -> R.string.paypal_qrc_url_read_more_fr
            CountryId.IT -> R.string.paypal_qrc_url_read_more_it
            CountryId.ES -> R.string.paypal_qrc_url_read_more_es
            else -> null
        }
            ?.let { context.getString(it) }

    /**
     * Returns a resource id rather than text, leaving resolution to the caller; any unlisted
     * country gets the default id.
     */
    override fun getActivationCarouselText1(): Int =
        when (auth.getCountryId(externalConfig)) {
            CountryId.US -> R.string.paypal_qrc_activation_carousel_text1_us
            else -> R.string.paypal_qrc_activation_carousel_text1
        }

    override fun getActivationCarouselText4(): Int =
        when (auth.getCountryId(externalConfig)) {
            CountryId.US -> R.string.paypal_qrc_activation_carousel_text4_us
            else -> R.string.paypal_qrc_activation_carousel_text4
        }

    /**
     * Resolves the chosen resource to text here, unlike the two carousel getters, which return
     * ids.
     */
    override fun getDetailsBody(): String =
        context.getString(
            when (auth.getCountryId(externalConfig)) {
                CountryId.US -> R.string.paypal_qrc_activation_details_body_us
                else -> R.string.paypal_qrc_activation_details_body
            }
        )

    /**
     * Rebuilt on each access, with all four keys always present; for US only READ_MORE has a value
     * and the other three are null.
     */
    override val activationLinks: Map<QrcLinkType, String?>
        get() = mapOf(
            QrcLinkType.READ_MORE to getReadMoreUrl(),
            QrcLinkType.GENERAL_TERMS to getGeneralTermsUrl(),
            QrcLinkType.PAYMENT_TERMS to getPaymentsTermsUrl(),
            QrcLinkType.PRIVACY_TERMS to getPrivacyTermsUrl()
        )
}
