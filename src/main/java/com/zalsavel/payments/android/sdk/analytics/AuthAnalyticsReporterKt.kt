@file:JvmName("AuthAnalyticsReporterKt")

package com.zalsavel.payments.android.sdk.analytics

import com.zalsavel.payments.android.analytics.Analytics

/**
 * These are private to this file; DOMAIN_PAYMENTS and PAGE_BACKGROUND hold the same strings as the
 * package-wide constants.
 */
private const val KEY_SDK_VERSION = "sdkVersion"
private const val DOMAIN_PAYMENTS = "Payments"
private const val SUB_DOMAIN_AUTHORIZATION = "Authorization"
private const val PAGE_BACKGROUND = "Background"
private const val ACTION_VERIFICATION_STARTED = "VerificationStarted"
private const val ACTION_PERFORMED_VERIFICATION = "PerformedVerification"
private const val ACTION_LOGIN_STARTED = "LoginStarted"
private const val ACTION_PERFORMED_LOGIN = "PerformedLogin"

/**
 * Callers get the interface only, so the implementation can change without touching them.
 */
internal fun AuthAnalyticsReporter.Companion.create(analytics: Analytics): AuthAnalyticsReporter {
  return AuthAnalyticsReporterImpl(analytics)
}
