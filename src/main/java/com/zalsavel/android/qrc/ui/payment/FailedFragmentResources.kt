/*
 * String resource ids for the failure screen: FailedFragment picks a title and, where one exists,
 * a body per failure reason, and labels its dismiss button with dismissButton. cancelledTitle
 * serves both cancellation reasons, and locationFetchingTitle has no matching body.
 */
package com.zalsavel.android.qrc.ui.payment

import androidx.annotation.StringRes

internal class FailedFragmentResources(
  @StringRes val cancelledTitle: Int,
  @StringRes val cancelledByCustomerBody: Int,
  @StringRes val noInternetConnectionTitle: Int,
  @StringRes val noInternetConnectionSubTitle: Int,
  @StringRes val productWithoutDescriptionTitle: Int,
  @StringRes val productWithoutDescriptionBody: Int,
  @StringRes val previouslyTimeoutTitle: Int,
  @StringRes val previouslyTimeoutBody: Int,
  @StringRes val locationFetchingTitle: Int,
  @StringRes val technicalErrorTitle: Int,
  @StringRes val technicalErrorBody: Int,
  @StringRes val onboardingNotCompletedTitle: Int,
  @StringRes val onboardingNotCompletedBody: Int,
  @StringRes val dismissButton: Int
)
