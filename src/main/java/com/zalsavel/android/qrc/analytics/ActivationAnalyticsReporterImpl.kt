/*
 * Turns activation-screen events into analytics dispatches, each tagged with this session's id and
 * the SDK version. Every public method picks one action name and passes it to report. report
 * builds the JSON payload and sends a Gdp event under the fixed APM domain plus the configured
 * subdomain and page. View-style actions go through reportedSet first, so a second call on the
 * same instance sends nothing. These are screen open and close, details expanded, feature missing,
 * completion and carousel progress. Clicks, toggles and errors are sent on every call, so the
 * dedup state lives in the instance for its whole life.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.qrc.activation.QrcActivationFailureReason
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.core.AppInfo
import org.json.JSONObject

/**
 * id goes into every payload as the session key, and configuration supplies the subdomain and page
 * for every event.
 */
internal class ActivationAnalyticsReporterImpl(
        private val id: String,
        private val configuration: ActivationAnalyticsConfiguration,
        private val appInfo: AppInfo,
        private val analytics: Analytics,
) : ActivationAnalyticsReporter {

    // Actions that must be reported only once per activation session
    private val reportedSet = mutableSetOf<String>()

    /**
     * Builds a new JSONObject on each call. putOpt skips a key whose value is null, so a null
     * sdkVersion leaves only the session id in the payload.
     */
    private fun report(action: String) {
        val json = JSONObject().apply {
            this.putOpt(KEY_SESSION, id)
            this.putOpt(KEY_SDK_VERSION, appInfo.sdkVersion)
        }
        analytics.dispatch(Gdp.Event(DOMAIN, configuration.subdomain, configuration.page, action, json))
    }

    override fun reportActivationCompleted() {
        // add returns true only the first time the action enters the set, and that is what gates
        // the dispatch. The set is never cleared, so a repeat call sends nothing.
        if (reportedSet.add(ACTION_ACTIVATION_COMPLETED)) {
            report(ACTION_ACTIVATION_COMPLETED)
        }
    }

    /**
     * Errors bypass reportedSet. A FeatureNotEnabled failure therefore sends
     * ViewedFeatureNotEnabled on every call, even after reportFeatureFlagMissing has already sent
     * that action once.
     */
    override fun reportActivationError(reason: QrcActivationFailureReason) =
            report(reason.toErrorAction())

    override fun reportClickedActivate() =
            report(ACTION_CLICKED_ACTIVATE_BUTTON)

    override fun reportClickedGeneralTerms() =
            report(ACTION_CLICKED_ACTIVATION_GENERAL_TERMS)

    override fun reportClickedPaymentsTerms() =
            report(ACTION_CLICKED_ACTIVATION_PAYMENTS_TERMS)

    override fun reportClickedPrivacyTerms() =
            report(ACTION_CLICKED_ACTIVATION_PRIVACY_TERMS)

    override fun reportClickedReadMore() =
            report(ACTION_CLICKED_ACTIVATION_READ_MORE)

    override fun reportFeatureFlagMissing() {
        if (reportedSet.add(ACTION_FEATURE_NOT_ENABLED)) {
            report(ACTION_FEATURE_NOT_ENABLED)
        }
    }

    override fun reportReportBottomSheetExpanded() {
        if (reportedSet.add(ACTION_VIEWED_ACTIVATION_DETAILS)) {
            report(ACTION_VIEWED_ACTIVATION_DETAILS)
        }
    }

    override fun reportScreenClosed() {
        if (reportedSet.add(ACTION_CLOSED_ACTIVATION_SCREEN)) {
            report(ACTION_CLOSED_ACTIVATION_SCREEN)
        }
    }

    override fun reportScreenOpen() {
        if (reportedSet.add(ACTION_VIEWED_ACTIVATION_SCREEN)) {
            report(ACTION_VIEWED_ACTIVATION_SCREEN)
        }
    }

    override fun reportShowPagerLastPage() {
        if (reportedSet.add(ACTION_VIEWED_CAROUSED_LAST_PAGE)) {
            report(ACTION_VIEWED_CAROUSED_LAST_PAGE)
        }
    }

    override fun reportStartPagerScroll() {
        if (reportedSet.add(ACTION_STARTED_CAROUSEL_SCROLL)) {
            report(ACTION_STARTED_CAROUSEL_SCROLL)
        }
    }

    /**
     * true maps to ToggledOn and false to ToggledOff, and both are sent on every call.
     */
    override fun reportTogged(enabled: Boolean) =
            report(if (enabled) ACTION_TOGGLED_ON else ACTION_TOGGLED_OFF)
}

private const val DOMAIN = "APM"

/**
 * Payload keys attached to every event this file sends.
 */
private const val KEY_SESSION = "activationSessionId"
private const val KEY_SDK_VERSION = "sdkVersion"

private const val ACTION_ACTIVATION_COMPLETED = "ViewedActivationCompleted"
private const val ACTION_CLICKED_ACTIVATE_BUTTON = "ClickedActivateButton"
private const val ACTION_CLICKED_ACTIVATION_GENERAL_TERMS = "ClickedActivationGeneralTerms"
private const val ACTION_CLICKED_ACTIVATION_PAYMENTS_TERMS = "ClickedActivationPaymentTerms"
private const val ACTION_CLICKED_ACTIVATION_PRIVACY_TERMS = "ClickedActivationPrivacyPolicy"
private const val ACTION_CLOSED_ACTIVATION_SCREEN = "ClosedActivationScreen"
private const val ACTION_CLICKED_ACTIVATION_READ_MORE = "ClickedActivationReadMore"
private const val ACTION_NO_NETWORK_CONNECTION = "ViewedNoNetworkConnection"
private const val ACTION_FEATURE_NOT_ENABLED = "ViewedFeatureNotEnabled"
private const val ACTION_NO_LOCATION_AVAILABLE = "ViewedNoLocationAvailable"
private const val ACTION_NETWORK_ERROR = "ViewedNetworkError"
private const val ACTION_CLIENT_ERROR = "ViewedClientError"
private const val ACTION_BACKEND = "ViewedBackendError"
private const val ACTION_SELLER_DATA_ERROR = "ViewedSellerDataError"
private const val ACTION_STARTED_CAROUSEL_SCROLL = "StartedActivationCarouselScrolling"
private const val ACTION_TOGGLED_ON = "ToggledOn"
private const val ACTION_TOGGLED_OFF = "ToggledOff"
private const val ACTION_VIEWED_ACTIVATION_SCREEN = "ViewedActivationScreen"
private const val ACTION_VIEWED_CAROUSED_LAST_PAGE = "ViewedActivationCarouselLastPage"
private const val ACTION_VIEWED_ACTIVATION_DETAILS = "ViewedActivationDetails"

/**
 * Maps each failure subtype to the action that reportActivationError sends. For example,
 * TechnicalError becomes ViewedSellerDataError and NotAuthenticated becomes ViewedClientError. The
 * when is an expression with no else branch, so a new subtype won't compile until it is mapped
 * here.
 */
private fun QrcActivationFailureReason.toErrorAction(): String =
        when (this) {
            is QrcActivationFailureReason.FeatureNotEnabled -> ACTION_FEATURE_NOT_ENABLED
            is QrcActivationFailureReason.LocationFetchFailed -> ACTION_NO_LOCATION_AVAILABLE
            is QrcActivationFailureReason.TechnicalError -> ACTION_SELLER_DATA_ERROR
            is QrcActivationFailureReason.NetworkError -> ACTION_NETWORK_ERROR
            is QrcActivationFailureReason.NotAuthenticated -> ACTION_CLIENT_ERROR
            is QrcActivationFailureReason.BackendError -> ACTION_BACKEND
        }
