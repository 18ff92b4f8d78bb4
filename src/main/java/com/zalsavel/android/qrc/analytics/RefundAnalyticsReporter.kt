/*
 * Declares the refund-screen analytics events, a factory that configures a reporter for each
 * payment type, and an extension that sorts refund failure reasons into error views. The factory
 * fixes the subdomain and the refund page from the payment type and passes the UUID on as a string
 * id. reportFailureReason lets a caller holding a RefundFailureReason report it without choosing
 * an error method.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.refund.RefundFailureReason
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.core.AppInfo
import java.util.UUID
interface RefundAnalyticsReporter {
    fun reportCancelledRefund()
    fun reportViewedBackendError()
    fun reportViewedClientError()
    fun reportViewedNetworkError()
    fun reportViewedRefund()
    fun reportViewedRefundInfo()
    fun reportViewedSellerDataError()

    companion object
}

/**
 * For Venmo this gives subdomain VenmoQRC and page VenmoQRCRefund, while PayPal pairs PaypalQRC
 * with PayPalQRCRefund.
 */
fun RefundAnalyticsReporter.Companion.create(
    id: UUID,
    qrcPaymentType: QrcPaymentType,
    appInfo: AppInfo,
    analytics: Analytics
): RefundAnalyticsReporter {
    val subdomain = when (qrcPaymentType) {
        QrcPaymentType.PayPal -> "PaypalQRC"
        QrcPaymentType.Venmo -> "VenmoQRC"
        QrcPaymentType.Alipay -> "AlipayQRC"
    }
    val page = when (qrcPaymentType) {
        QrcPaymentType.PayPal -> "PayPalQRCRefund"
        QrcPaymentType.Venmo -> "VenmoQRCRefund"
        QrcPaymentType.Alipay -> "AlipayQRCRefund"
    }

    return RefundAnalyticsReporterImpl(
        id = id.toString(),
        configuration = RefundAnalyticsConfiguration(
            subdomain = subdomain,
            page = page
        ),
        appInfo = appInfo,
        analytics = analytics
    )
}

/**
 * Groups eleven reasons into four events, and each call sends exactly one. AlreadyRefunded,
 * AmountTooHigh, InsufficientFunds, NotFound, PartialRefundNotSupported and RefundExpired count as
 * seller-data errors. Failed and TechnicalError count as backend errors, NotAuthenticated and
 * NotAuthorized as client errors, and NetworkError as a network error.
 */
fun RefundAnalyticsReporter.reportFailureReason(reason: RefundFailureReason) {
    when (reason) {
        is RefundFailureReason.AlreadyRefunded -> reportViewedSellerDataError()
        is RefundFailureReason.AmountTooHigh -> reportViewedSellerDataError()
        is RefundFailureReason.Failed -> reportViewedBackendError()
        is RefundFailureReason.InsufficientFunds -> reportViewedSellerDataError()
        is RefundFailureReason.NetworkError -> reportViewedNetworkError()
        is RefundFailureReason.NotAuthenticated -> reportViewedClientError()
        is RefundFailureReason.NotAuthorized -> reportViewedClientError()
        is RefundFailureReason.NotFound -> reportViewedSellerDataError()
        is RefundFailureReason.PartialRefundNotSupported -> reportViewedSellerDataError()
        is RefundFailureReason.RefundExpired -> reportViewedSellerDataError()
        is RefundFailureReason.TechnicalError -> reportViewedBackendError()
    }
}

private const val DOMAIN = "APM"
private const val KEY_SDK_VERSION = "sdkVersion"
private const val KEY_SESSION = "refundSessionId"

private const val ACTION_CANCELLED_REFUND = "CancelledRefund"
private const val ACTION_VIEWED_BACKEND_ERROR = "ViewedBackendError"
private const val ACTION_VIEWED_CLIENT_ERROR = "ViewedClientError"
private const val ACTION_VIEWED_NETWORK_ERROR = "ViewedNetworkError"
private const val ACTION_VIEWED_REFUND = "ViewedRefund"
private const val ACTION_VIEWED_REFUND_INFO = "ViewedRefundInfo"
private const val ACTION_VIEWED_SELLER_DATA_ERROR = "ViewedSellerDataError"
