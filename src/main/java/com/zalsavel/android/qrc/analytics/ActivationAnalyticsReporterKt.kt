/*
 * Builds an activation reporter for a payment type, choosing its subdomain and page from that type
 * and turning the UUID into the session id string.
 */
@file:JvmName("ActivationAnalyticsReporterKt")

package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.core.AppInfo
import java.util.UUID

/**
 * Each call makes a new instance with an empty reportedSet, so view events already sent through
 * another instance are sent again.
 */
fun ActivationAnalyticsReporter.Companion.create(id: UUID, qrcPaymentType: QrcPaymentType, appInfo: AppInfo, analytics: Analytics): ActivationAnalyticsReporter {
    val subdomain = when (qrcPaymentType) {
        QrcPaymentType.PayPal -> "PaypalQRC"
        QrcPaymentType.Venmo -> "VenmoQRC"
        QrcPaymentType.Alipay -> "AlipayQRC"
    }
    // The page differs from the subdomain by its Activation suffix and, for PayPal, by
    // capitalization: subdomain PaypalQRC, page PayPalQRCActivation.
    val page = when (qrcPaymentType) {
        QrcPaymentType.PayPal -> "PayPalQRCActivation"
        QrcPaymentType.Venmo -> "VenmoQRCActivation"
        QrcPaymentType.Alipay -> "AlipayQRCActivation"
    }
    return ActivationAnalyticsReporterImpl(
            id.toString(),
            ActivationAnalyticsConfiguration(subdomain, page),
            appInfo,
            analytics
    )
}
