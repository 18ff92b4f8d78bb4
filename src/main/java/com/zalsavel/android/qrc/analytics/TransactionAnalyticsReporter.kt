/*
 * Defines the transaction analytics calls and builds the default reporter for one payment session.
 * create converts the session UUID to a string and picks subdomain and page strings from the
 * payment type. It hands these, with app info and the analytics sink, to
 * TransactionAnalyticsReporterImpl. The interface holds no state; once-only events are tracked per
 * reporter in the implementation.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.core.AppInfo
import java.util.UUID

interface TransactionAnalyticsReporter {

    fun reportAboveMaximum()

    fun reportBelowMinimum()

    fun reportCancelledByBuyer()

    fun reportCancelledByMerchant()

    fun reportFetchPaymentInfoFailed(reason: QrcTransactionFailureReason)

    fun reportFetchPaymentInfoSucceed(type: String?)

    fun reportInfoScreenClosed()

    fun reportInfoScreenOpen()

    fun reportInitTransaction()

    fun reportInitTransactionFailed(reason: QrcTransactionFailureReason)

    fun reportInitWebSocketFailed(reason: QrcTransactionFailureReason)

    fun reportNoLocationAvailable()

    fun reportPaymentConfirmed()

    fun reportQrCodeGenerated()

    fun reportQrCodeGenerationFailed()

    fun reportQrCodeScanned()

    fun reportWebSocketCompleted()

    /**
     * The default null lets callers omit the error text; the implementation then sends the event
     * without a webSocketErrorType key.
     */
    fun reportWebSocketError(webSocketError: String? = null)

    fun reportWebSocketTimeout()

    /**
     * Empty companion that exists so create can be called as TransactionAnalyticsReporter.create.
     */
    companion object
}

fun TransactionAnalyticsReporter.Companion.create(
    id: UUID,
    qrcPaymentType: QrcPaymentType,
    appInfo: AppInfo,
    analytics: Analytics
): TransactionAnalyticsReporter {
    // Subdomain comes first and page second. They match except for PayPal, where the subdomain is
    // PaypalQRC and the page is PayPalQRC. Each when has no else, so a new payment type does not
    // compile until both get a branch.
    val conf = TransactionAnalyticsConfiguration(
        when (qrcPaymentType) {
            QrcPaymentType.PayPal -> "PaypalQRC"
            QrcPaymentType.Venmo -> "VenmoQRC"
            QrcPaymentType.Alipay -> "AlipayQRC"
        },
        when (qrcPaymentType) {
            QrcPaymentType.PayPal -> "PayPalQRC"
            QrcPaymentType.Venmo -> "VenmoQRC"
            QrcPaymentType.Alipay -> "AlipayQRC"
        }
    )

    // The UUID string becomes the paymentSessionId sent with every event from this reporter.
    return TransactionAnalyticsReporterImpl(
        id.toString(),
        conf,
        appInfo,
        analytics
    )
}

/**
 * These file-private keys and actions cannot be seen by TransactionAnalyticsReporterImpl, which
 * declares its own private constants, so editing a value here does not change any dispatched
 * event.
 */
private const val DOMAIN = "APM"

private const val KEY_WEBSOCKET_ERROR_TYPE: String = "webSocketErrorType"
private const val KEY_TYPE: String = "type"
private const val KEY_PAYMENT_SESSION: String = "paymentSessionId"
private const val KEY_SDK_VERSION: String = "sdkVersion"

private const val ACTION_INIT_TX = "ViewedInitializingTransaction"
private const val ACTION_VIEWED_QR_CODE = "ViewedQRCode"
private const val ACTION_SCANNED_QR_CODE = "ViewedQRCodeScanned"
private const val ACTION_COMPLETED_WEBSOCKET = "ViewedPaymentAckStarted"
private const val ACTION_FAILED_QR_CODE_GENERATION = "ViewedQRCodeGenerationFailure"
private const val ACTION_CONFIRMED_PAYMENT = "ViewedPaymentConfirmed"
private const val ACTION_CANCELLED_BY_BUYER = "ViewedCancelledByBuyer"
private const val ACTION_CANCELLED_BY_MERCHANT = "ViewedCancelledByMerchant"
private const val ACTION_WEBSOCKET_ERROR = "ViewedWebsocketError"
private const val ACTION_WEBSOCKET_TIMEOUT = "ViewedWebsocketTimeout"
private const val ACTION_BACKEND_ERROR = "ViewedBackendError"
private const val ACTION_NETWORK_ERROR = "ViewedNetworkError"
private const val ACTION_SELLER_DATA_ERROR = "ViewedSellerDataError"
private const val ACTION_CLIENT_ERROR = "ViewedClientError"
private const val ACTION_AMOUNT_BELOW_MINIMUM = "AmountBelowMinimum"
private const val ACTION_AMOUNT_ABOVE_MAXIMUM = "AmountAboveMaximum"
private const val ACTION_MISSING_PRODUCT_NAME = "ViewedMissingProductName"
private const val ACTION_ONBOARDING_NOT_COMPLETED = "ViewedOnboardingNotCompleted"
private const val ACTION_VIEWED_INFO_SCREEN = "ViewedInfoScreen"
private const val ACTION_CLOSED_INFO_SCREEN = "ClosedInfoScreen"
private const val ACTION_FINALIZED_PAYMENT = "ViewedPaymentInfo"
private const val ACTION_NO_LOCATION_AVAILABLE = "ViewedNoLocationAvailable"
private const val ACTION_NO_NETWORK_CONNECTION = "ViewedNoNetworkConnection"
