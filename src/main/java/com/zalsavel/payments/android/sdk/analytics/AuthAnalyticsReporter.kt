/*
 * Declares the four sign-in analytics callbacks and a companion used for creation.
 */
package com.zalsavel.payments.android.sdk.analytics

internal interface AuthAnalyticsReporter {
  fun reportVerifyStarted()
  fun reportVerifySuccess()
  fun reportAuthStarted()
  fun reportAuthSuccess()

  companion object
}
