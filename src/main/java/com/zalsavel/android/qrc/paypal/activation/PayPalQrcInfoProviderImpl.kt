/*
 * Picks country-specific texts and link URLs for the PayPal QR activation flow. Every method first
 * asks getCountryId for the country, which can be forced to US by a config flag. It then chooses a
 * string resource for that country and, except for the carousel texts, turns it into a String with
 * context.getString. Nothing is cached, so each call and each read of links looks up the country
 * again.
 */
package com.zalsavel.android.qrc.paypal.activation

import android.content.Context

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.commons.util.ExternalConfig
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.activation.QrcLinkType

internal class PayPalQrcInfoProviderImpl(
    private val externalConfig: ExternalConfig,
    private val auth: ZettleAuth,
    private val context: Context
) : PayPalQrcInfoProvider {
    /**
     * Only GB, DE, FR, IT and ES have a URL, with GB using the _uk resource; US, any other country
     * and a null country give null, and the safe-call let then skips getString.
     */
    private fun getGeneralTermsUrl(): String? {
        return when (auth.getCountryId(externalConfig)) {
            CountryId.GB -> R.string.paypal_qrc_url_general_terms_uk
            CountryId.DE -> R.string.paypal_qrc_url_general_terms_de
            CountryId.FR -> R.string.paypal_qrc_url_general_terms_fr
            CountryId.IT -> R.string.paypal_qrc_url_general_terms_it
            CountryId.ES -> R.string.paypal_qrc_url_general_terms_es
            else -> null
        }?.let {
            context.getString(it)
        }
    }

    /**
     * Covers the same five countries as the general terms URL, so US and unknown countries again
     * get null.
     */
    private fun getPaymentsTermsUrl(): String? {
        return when (auth.getCountryId(externalConfig)) {
            CountryId.GB -> R.string.paypal_qrc_url_payment_terms_uk
            CountryId.DE -> R.string.paypal_qrc_url_payment_terms_de
            CountryId.FR -> R.string.paypal_qrc_url_payment_terms_fr
            CountryId.IT -> R.string.paypal_qrc_url_payment_terms_it
            CountryId.ES -> R.string.paypal_qrc_url_payment_terms_es
            else -> null
        }?.let {
            context.getString(it)
        }
    }

    /**
     * Same five-country mapping as the other terms URLs; any other country, or no country, gives
     * null.
     */
    private fun getPrivacyTermsUrl(): String? {
        return when (auth.getCountryId(externalConfig)) {
            CountryId.GB -> R.string.paypal_qrc_url_privacy_terms_uk
            CountryId.DE -> R.string.paypal_qrc_url_privacy_terms_de
            CountryId.FR -> R.string.paypal_qrc_url_privacy_terms_fr
            CountryId.IT -> R.string.paypal_qrc_url_privacy_terms_it
            CountryId.ES -> R.string.paypal_qrc_url_privacy_terms_es
            else -> null
        }?.let {
            context.getString(it)
        }
    }


    /**
     * Unlike the three terms lookups this one also maps US, so a US user gets a read-more URL but
     * null for all three terms links.
     */
    private fun getReadMoreUrl(): String? {
        return when (auth.getCountryId(externalConfig)) {
            CountryId.US -> R.string.paypal_qrc_url_read_more_us
            CountryId.GB -> R.string.paypal_qrc_url_read_more_uk
            CountryId.DE -> R.string.paypal_qrc_url_read_more_de
            CountryId.FR -> R.string.paypal_qrc_url_read_more_fr
            CountryId.IT -> R.string.paypal_qrc_url_read_more_it
            CountryId.ES -> R.string.paypal_qrc_url_read_more_es
            else -> null
        }?.let { context.getString(it) }
    }

    /**
     * Returns the resource id and not a resolved string, so the caller must resolve it; a null
     * country falls to the generic text.
     */
    override fun getActivationCarouselText1(): Int =
        if (auth.getCountryId(externalConfig) == CountryId.US) R.string.paypal_qrc_activation_carousel_text1_us else R.string.paypal_qrc_activation_carousel_text1

    override fun getActivationCarouselText4(): Int =
        if (auth.getCountryId(externalConfig) == CountryId.US) R.string.paypal_qrc_activation_carousel_text4_us else R.string.paypal_qrc_activation_carousel_text4

    /**
     * Never null: US gets its own body, and every other country, including a null lookup, falls to
     * the default.
     */
    override fun getDetailsBody(): String {
        return when (auth.getCountryId(externalConfig)) {
            CountryId.US -> R.string.paypal_qrc_activation_details_body_us
            else -> R.string.paypal_qrc_activation_details_body
        }.let(context::getString)
    }

    /**
     * The getter rebuilds the map on every access with all four keys always present, and any value
     * may be null; for example, a DE user gets four URLs while a US user gets only READ_MORE.
     */
    override val links: Map<QrcLinkType, String?> get() {
        return mapOf(
            QrcLinkType.READ_MORE to getReadMoreUrl(),
            QrcLinkType.GENERAL_TERMS to getGeneralTermsUrl(),
            QrcLinkType.PAYMENT_TERMS to getPaymentsTermsUrl(),
            QrcLinkType.PRIVACY_TERMS to getPrivacyTermsUrl(),
        )

    }
}
