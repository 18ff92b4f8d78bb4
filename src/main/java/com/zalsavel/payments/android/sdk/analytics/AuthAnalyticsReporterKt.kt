/*
 * Builds the default AuthAnalyticsReporter, which turns each of the four sign-in callbacks into
 * one Gdp event in the Payments domain, Authorization subdomain and Background page. The callbacks
 * differ only in the action string they pass to the shared report helper, and every event carries
 * the SDK version name as its only extra.
 */
@file:JvmName("AuthAnalyticsReporterKt")

package com.zalsavel.payments.android.sdk.analytics

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import org.json.JSONObject

/**
 * KEY_SDK_VERSION, DOMAIN_PAYMENTS and PAGE_BACKGROUND are the package-wide constants.
 */
private const val SUB_DOMAIN_AUTHORIZATION = "Authorization"
private const val ACTION_VERIFICATION_STARTED = "VerificationStarted"
private const val ACTION_PERFORMED_VERIFICATION = "PerformedVerification"
private const val ACTION_LOGIN_STARTED = "LoginStarted"
private const val ACTION_PERFORMED_LOGIN = "PerformedLogin"

/**
 * Because this is an extension on the companion, callers can write
 * AuthAnalyticsReporter.create(analytics), and each call returns a new instance.
 */
internal fun AuthAnalyticsReporter.Companion.create(analytics: Analytics): AuthAnalyticsReporter {
  return AuthAnalyticsReporterImpl(analytics)
}

/**
 * Reports the sign-in steps (verification and login, started and done) as background events.
 */
internal class AuthAnalyticsReporterImpl(private val analytics: Analytics) : AuthAnalyticsReporter {

  /**
   * A new JSONObject is built on every call, so events never share extras.
   */
  private fun report(action: String) {
    analytics.dispatch(
      Gdp.Event(DOMAIN_PAYMENTS, SUB_DOMAIN_AUTHORIZATION, PAGE_BACKGROUND, action,
        JSONObject().put(KEY_SDK_VERSION, ZalsaVelSDK.versionName))
    )
  }

  override fun reportVerifyStarted() = report(ACTION_VERIFICATION_STARTED)

  override fun reportVerifySuccess() = report(ACTION_PERFORMED_VERIFICATION)

  override fun reportAuthStarted() = report(ACTION_LOGIN_STARTED)

  override fun reportAuthSuccess() = report(ACTION_PERFORMED_LOGIN)
}
