/*
 * Sends payment info screen link clicks as Gdp analytics events under the APM domain, with the
 * configured subdomain and page. Each click method passes its action name to report, which
 * attaches the session id and the SDK version. Nothing is deduplicated, so every call dispatches
 * an event.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.core.AppInfo
import org.json.JSONObject

internal class PaymentInfoAnalyticsReporterImpl(
        private val id: String,
        private val configuration: PaymentInfoAnalyticsConfiguration,
        private val appInfo: AppInfo,
        private val analytics: Analytics,
) : PaymentInfoAnalyticsReporter {

    /**
     * A null sdkVersion is skipped by putOpt, leaving only the session id in the payload.
     */
    private fun report(action: String) {
        val json = JSONObject().apply {
            this.putOpt(KEY_SESSION, id)
            this.putOpt(KEY_SDK_VERSION, appInfo.sdkVersion)
        }
        analytics.dispatch(Gdp.Event(DOMAIN, configuration.subdomain, configuration.page, action, json))
    }

    override fun reportClickedGeneralTerms() =
            report(ACTION_CLICKED_ACTIVATION_GENERAL_TERMS)

    override fun reportClickedPaymentsTerms() =
            report(ACTION_CLICKED_ACTIVATION_PAYMENTS_TERMS)

    override fun reportClickedPrivacyTerms() =
            report(ACTION_CLICKED_ACTIVATION_PRIVACY_TERMS)

    override fun reportClickedReadMore() =
            report(ACTION_CLICKED_ACTIVATION_READ_MORE)
}

private const val DOMAIN = "APM"

/**
 * Unlike the activation reporter, this one sends the session id under paymentSessionId.
 */
private const val KEY_SESSION = "paymentSessionId"
private const val KEY_SDK_VERSION = "sdkVersion"

/**
 * The constant names keep the ACTIVATION prefix, but their values name the info screen, for
 * example ClickedInfoScreenReadMore.
 */
private const val ACTION_CLICKED_ACTIVATION_GENERAL_TERMS = "ClickedInfoScreenGeneralTerms"
private const val ACTION_CLICKED_ACTIVATION_PAYMENTS_TERMS = "ClickedInfoScreenPaymentTerms"
private const val ACTION_CLICKED_ACTIVATION_PRIVACY_TERMS = "ClickedInfoScreenPrivacyPolicy"
private const val ACTION_CLICKED_ACTIVATION_READ_MORE = "ClickedInfoScreenReadMore"
