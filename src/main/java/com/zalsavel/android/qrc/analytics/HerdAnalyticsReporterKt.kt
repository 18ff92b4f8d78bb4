/*
 * Builds a Herd reporter for a payment type and gives each transaction failure the short
 * description that is sent with failed-payment events. create picks the lowercase variant, such as
 * paypalqrc for PayPal, and uses the platform clock.
 */
@file:JvmName("HerdAnalyticsReporterKt")

package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.commons.util.clock
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.payments.android.analytics.Analytics

fun HerdAnalyticsReporter.Companion.create(type: QrcPaymentType, analytics: Analytics): HerdAnalyticsReporter = HerdAnalyticsReporterImpl(
        when (type) {
            is QrcPaymentType.PayPal -> "paypalqrc"
            is QrcPaymentType.Venmo -> "venmoqrc"
            is QrcPaymentType.Alipay -> "alipayqrc"
        },
        analytics,
        Platform.clock,
)

/**
 * reportPaymentFailed uses this mapping. The names don't always match the subtype: TechnicalError
 * becomes paymentFailed, ActivationNotCompleted becomes onboardingNotCompleted,
 * ProductWithoutDescription becomes missingProductName and SellerDataError becomes sellerData. The
 * when is an expression with no else branch, so a new subtype fails to compile until it is given a
 * description here.
 */
internal fun QrcTransactionFailureReason.toDescription(): String =
        when (this) {
            is QrcTransactionFailureReason.ActivationNotCompleted -> "onboardingNotCompleted"
            is QrcTransactionFailureReason.BackendError -> "backendError"
            is QrcTransactionFailureReason.CancelledByBuyer -> "paymentCancelledByBuyer"
            is QrcTransactionFailureReason.CancelledByMerchant -> "paymentCancelledByMerchant"
            is QrcTransactionFailureReason.FeatureNotEnabled -> "featureNotEnabled"
            is QrcTransactionFailureReason.LocationFetchFailed -> "locationFailed"
            is QrcTransactionFailureReason.NetworkError -> "networkError"
            is QrcTransactionFailureReason.NotAuthenticated -> "notAuthenticated"
            is QrcTransactionFailureReason.ProductWithoutDescription -> "missingProductName"
            is QrcTransactionFailureReason.SellerDataError -> "sellerData"
            is QrcTransactionFailureReason.TechnicalError -> "paymentFailed"
            is QrcTransactionFailureReason.Timeout -> "timeout"
            is QrcTransactionFailureReason.AboveMaximum -> "aboveMaximum"
            is QrcTransactionFailureReason.BelowMinimum -> "belowMinimum"
        }
