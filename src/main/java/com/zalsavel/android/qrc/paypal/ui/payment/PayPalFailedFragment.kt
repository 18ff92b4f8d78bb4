/*
 * Shows the failed-payment screen by giving the shared FailedFragment base a table of string
 * resources and the view model's current state. The view model is scoped to the activity, so this
 * fragment reads the same state the other payment fragments observe, and dismiss clicks go back to
 * that shared model.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.payment.FailedFragment
import com.zalsavel.android.qrc.ui.payment.FailedFragmentResources
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

/**
 * Maps each failure message slot of FailedFragmentResources to a string resource; it is built once
 * as a top-level value and shared by every instance.
 */
internal val payPalFailedFragmentResources = FailedFragmentResources(
    cancelledTitle = R.string.paypal_qrc_payment_failed_cancelled_title,
    cancelledByCustomerBody = R.string.paypal_qrc_payment_failed_cancelled_by_customer_body,
    noInternetConnectionTitle = R.string.paypal_qrc_payment_failed_no_internet_connection_title,
    noInternetConnectionSubTitle = R.string.paypal_qrc_payment_failed_no_internet_connection_subtitle,
    productWithoutDescriptionTitle = R.string.paypal_qrc_payment_failed_product_without_description_title,
    productWithoutDescriptionBody = R.string.paypal_qrc_payment_failed_product_without_description_body,
    previouslyTimeoutTitle = R.string.paypal_qrc_payment_failed_previously_timeout_title,
    previouslyTimeoutBody = R.string.paypal_qrc_payment_failed_previously_timeout_body,
    locationFetchingTitle = R.string.paypal_qrc_payment_failed_location_fetching_title,
    technicalErrorTitle = R.string.paypal_qrc_payment_failed_technical_error_title,
    technicalErrorBody = R.string.paypal_qrc_payment_failed_technical_error_body,
    onboardingNotCompletedTitle = R.string.paypal_qrc_payment_failed_onboarding_not_completed_title,
    onboardingNotCompletedBody = R.string.paypal_qrc_payment_failed_onboarding_not_completed_body,
    dismissButton = R.string.paypal_qrc_payment_failed_dismiss_btn,
)

internal class PayPalFailedFragment : FailedFragment() {

    private val viewModel by viewModels<PayPalQrcPaymentViewModel>(
        ownerProducer = { requireActivity() },
    )

    override val fragmentResources: FailedFragmentResources = payPalFailedFragmentResources

    // Dismissal is handled by the activity-scoped view model, not by this fragment.
    override fun onDismissButtonClicked() = viewModel.onDismissButtonClicked()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The state is read once and not observed, so a state change after the view is created
        // does not redraw this screen.
        setState(viewModel.state.value)
    }

}
