/*
 * Builds a payment-info reporter for a payment type, choosing its subdomain and page from that
 * type and turning the UUID into the session id string.
 */
@file:JvmName("PaymentInfoAnalyticsReporterKt")

package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.core.AppInfo
import java.util.UUID

fun PaymentInfoAnalyticsReporter.Companion.create(id: UUID, qrcPaymentType: QrcPaymentType, appInfo: AppInfo, analytics: Analytics): PaymentInfoAnalyticsReporter {
    val subdomain = when (qrcPaymentType) {
        QrcPaymentType.PayPal -> "PaypalQRC"
        QrcPaymentType.Venmo -> "VenmoQRC"
        QrcPaymentType.Alipay -> "AlipayQRC"
    }
    // The page matches the subdomain except for PayPal's capitalization: subdomain PaypalQRC, page
    // PayPalQRC.
    val page = when (qrcPaymentType) {
        QrcPaymentType.PayPal -> "PayPalQRC"
        QrcPaymentType.Venmo -> "VenmoQRC"
        QrcPaymentType.Alipay -> "AlipayQRC"
    }
    return PaymentInfoAnalyticsReporterImpl(
            id.toString(),
            PaymentInfoAnalyticsConfiguration(subdomain, page),
            appInfo,
            analytics
    )
}
