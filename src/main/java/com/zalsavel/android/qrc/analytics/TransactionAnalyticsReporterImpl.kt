/*
 * Implements the transaction reporter by turning each call into one Gdp analytics event, except
 * that QR code generation and its failure are each sent at most once per instance. Every public
 * method funnels into report, which fills domain, subdomain and page plus a JSON payload. The
 * payload holds the session id, the SDK version, and optional error text and payment type. Failure
 * reasons pass through toAnalyticsErrorAction, so the same action name can come from several
 * methods.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.core.AppInfo
import org.json.JSONObject

internal class TransactionAnalyticsReporterImpl(
    private val id: String,
    private val configuration: TransactionAnalyticsConfiguration,
    private val appInfo: AppInfo,
    private val analytics: Analytics
) : TransactionAnalyticsReporter {

    // Actions that are reported at most once per reporter
    private val reportedSet: MutableSet<String> = mutableSetOf()

    /**
     * sessionId defaults to the constructor id, and no call in this class overrides it, so every
     * event carries the same paymentSessionId.
     */
    private fun report(
        action: String,
        sessionId: String = id,
        webSocketError: String? = null,
        type: String? = null
    ) {
        // putOpt skips null values, so webSocketError and type appear only when given. For
        // example, reportWebSocketError() with no text sends just paymentSessionId and, when set,
        // sdkVersion.
        analytics.dispatch(
            Gdp.Event(
                domain = DOMAIN,
                subdomain = configuration.subdomain,
                page = configuration.page,
                action = action,
                payload = JSONObject()
                    .putOpt(KEY_WEBSOCKET_ERROR_TYPE, webSocketError)
                    .putOpt(KEY_SESSION, sessionId)
                    .putOpt(KEY_SDK_VERSION, appInfo.sdkVersion)
                    .putOpt(KEY_TYPE, type)
            )
        )
    }

    /**
     * Several reasons share one action: TechnicalError, FeatureNotEnabled and SellerDataError give
     * ViewedSellerDataError, and NotAuthenticated, AboveMaximum and BelowMinimum give
     * ViewedClientError. The when has no else, so each new reason needs a branch.
     */
    private fun toAnalyticsErrorAction(reason: QrcTransactionFailureReason): String = when (reason) {
        is QrcTransactionFailureReason.CancelledByBuyer -> ACTION_VIEWED_CANCELLED_BY_BUYER
        is QrcTransactionFailureReason.CancelledByMerchant -> ACTION_VIEWED_CANCELLED_BY_MERCHANT
        is QrcTransactionFailureReason.Timeout -> ACTION_VIEWED_WEBSOCKET_TIMEOUT
        is QrcTransactionFailureReason.TechnicalError -> ACTION_VIEWED_SELLER_DATA_ERROR
        is QrcTransactionFailureReason.NetworkError -> ACTION_VIEWED_NETWORK_ERROR
        is QrcTransactionFailureReason.NotAuthenticated -> ACTION_VIEWED_CLIENT_ERROR
        is QrcTransactionFailureReason.ActivationNotCompleted -> ACTION_VIEWED_ONBOARDING_NOT_COMPLETED
        is QrcTransactionFailureReason.LocationFetchFailed -> ACTION_VIEWED_NO_LOCATION
        is QrcTransactionFailureReason.ProductWithoutDescription -> ACTION_VIEWED_MISSING_PRODUCT_NAME
        is QrcTransactionFailureReason.BackendError -> ACTION_VIEWED_BACKEND_ERROR
        is QrcTransactionFailureReason.FeatureNotEnabled -> ACTION_VIEWED_SELLER_DATA_ERROR
        is QrcTransactionFailureReason.SellerDataError -> ACTION_VIEWED_SELLER_DATA_ERROR
        is QrcTransactionFailureReason.AboveMaximum -> ACTION_VIEWED_CLIENT_ERROR
        is QrcTransactionFailureReason.BelowMinimum -> ACTION_VIEWED_CLIENT_ERROR
    }

    /**
     * Sends AmountAboveMaximum directly; an AboveMaximum reason passed through
     * toAnalyticsErrorAction yields ViewedClientError instead.
     */
    override fun reportAboveMaximum() {
        report(ACTION_AMOUNT_ABOVE_MAXIMUM)
    }

    override fun reportBelowMinimum() {
        report(ACTION_AMOUNT_BELOW_MINIMUM)
    }

    override fun reportCancelledByBuyer() {
        report(ACTION_VIEWED_CANCELLED_BY_BUYER)
    }

    override fun reportCancelledByMerchant() {
        report(ACTION_VIEWED_CANCELLED_BY_MERCHANT)
    }

    /**
     * Sends the reason's mapped action, not a fixed fetch-failure name, so it gives the same event
     * as reportInitTransactionFailed and reportInitWebSocketFailed for the same reason.
     */
    override fun reportFetchPaymentInfoFailed(reason: QrcTransactionFailureReason) {
        report(toAnalyticsErrorAction(reason))
    }

    /**
     * A null type becomes N/A and any other value is uppercased, so card is sent as CARD.
     */
    override fun reportFetchPaymentInfoSucceed(type: String?) {
        report(
            action = ACTION_VIEWED_PAYMENT_INFO,
            type = (type ?: "N/A").uppercase()
        )
    }

    override fun reportInfoScreenClosed() {
        report(ACTION_CLOSED_INFO_SCREEN)
    }

    override fun reportInfoScreenOpen() {
        report(ACTION_VIEWED_INFO_SCREEN)
    }

    override fun reportInitTransaction() {
        report(ACTION_VIEWED_INITIALIZING_TRANSACTION)
    }

    override fun reportInitTransactionFailed(reason: QrcTransactionFailureReason) {
        report(toAnalyticsErrorAction(reason))
    }

    override fun reportInitWebSocketFailed(reason: QrcTransactionFailureReason) {
        report(toAnalyticsErrorAction(reason))
    }

    override fun reportNoLocationAvailable() {
        report(ACTION_VIEWED_NO_LOCATION)
    }

    override fun reportPaymentConfirmed() {
        report(ACTION_VIEWED_PAYMENT_CONFIRMED)
    }

    override fun reportQrCodeGenerated() {
        // MutableSet.add returns false when the action is already present, so a second call on the
        // same reporter sends nothing. The set is never cleared.
        if (reportedSet.add(ACTION_VIEWED_QR_CODE))
            report(ACTION_VIEWED_QR_CODE)
    }

    override fun reportQrCodeGenerationFailed() {
        if (reportedSet.add(ACTION_VIEWED_QR_CODE_GENERATION_FAILURE))
            report(ACTION_VIEWED_QR_CODE_GENERATION_FAILURE)
    }

    override fun reportQrCodeScanned() {
        // Not deduplicated here; only the adapter's check for entering Scanned limits repeats.
        report(ACTION_VIEWED_QR_CODE_SCANNED)
    }

    /**
     * Sends ViewedPaymentAckStarted; the adapter calls this when a socket state gives way to
     * FetchingResult.
     */
    override fun reportWebSocketCompleted() {
        report(ACTION_VIEWED_PAYMENT_ACK_STARTED)
    }

    override fun reportWebSocketError(webSocketError: String?) {
        report(
            action = ACTION_VIEWED_WEBSOCKET_ERROR,
            webSocketError = webSocketError
        )
    }

    override fun reportWebSocketTimeout() {
        report(ACTION_VIEWED_WEBSOCKET_TIMEOUT)
    }
}

/**
 * Only these constants, not the ones declared beside the interface, supply the strings this class
 * sends.
 */
private const val DOMAIN = "APM"
private const val KEY_WEBSOCKET_ERROR_TYPE = "webSocketErrorType"
private const val KEY_SESSION = "paymentSessionId"
private const val KEY_SDK_VERSION = "sdkVersion"
private const val KEY_TYPE = "type"

private const val ACTION_AMOUNT_ABOVE_MAXIMUM = "AmountAboveMaximum"
private const val ACTION_AMOUNT_BELOW_MINIMUM = "AmountBelowMinimum"
private const val ACTION_CLOSED_INFO_SCREEN = "ClosedInfoScreen"
private const val ACTION_VIEWED_BACKEND_ERROR = "ViewedBackendError"
private const val ACTION_VIEWED_CANCELLED_BY_BUYER = "ViewedCancelledByBuyer"
private const val ACTION_VIEWED_CANCELLED_BY_MERCHANT = "ViewedCancelledByMerchant"
private const val ACTION_VIEWED_CLIENT_ERROR = "ViewedClientError"
private const val ACTION_VIEWED_INFO_SCREEN = "ViewedInfoScreen"
private const val ACTION_VIEWED_INITIALIZING_TRANSACTION = "ViewedInitializingTransaction"
private const val ACTION_VIEWED_MISSING_PRODUCT_NAME = "ViewedMissingProductName"
private const val ACTION_VIEWED_NETWORK_ERROR = "ViewedNetworkError"
private const val ACTION_VIEWED_NO_LOCATION = "ViewedNoLocationAvailable"
private const val ACTION_VIEWED_ONBOARDING_NOT_COMPLETED = "ViewedOnboardingNotCompleted"
private const val ACTION_VIEWED_PAYMENT_ACK_STARTED = "ViewedPaymentAckStarted"
private const val ACTION_VIEWED_PAYMENT_CONFIRMED = "ViewedPaymentConfirmed"
private const val ACTION_VIEWED_PAYMENT_INFO = "ViewedPaymentInfo"
private const val ACTION_VIEWED_QR_CODE = "ViewedQRCode"
private const val ACTION_VIEWED_QR_CODE_GENERATION_FAILURE = "ViewedQRCodeGenerationFailure"
private const val ACTION_VIEWED_QR_CODE_SCANNED = "ViewedQRCodeScanned"
private const val ACTION_VIEWED_SELLER_DATA_ERROR = "ViewedSellerDataError"
private const val ACTION_VIEWED_WEBSOCKET_ERROR = "ViewedWebsocketError"
private const val ACTION_VIEWED_WEBSOCKET_TIMEOUT = "ViewedWebsocketTimeout"
