package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.payment.FailedFragment
import com.zalsavel.android.qrc.ui.payment.FailedFragmentResources
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

/**
 * String resources for each failure variant the shared failed screen can show; the
 * location-fetching case has a title but no body.
 */
internal val payPalFailedFragmentResources = FailedFragmentResources(
    cancelledTitle = R.string.paypal_qrc_payment_failed_cancelled_title,
    cancelledBody = R.string.paypal_qrc_payment_failed_cancelled_by_customer_body,
    noNetworkTitle = R.string.paypal_qrc_payment_failed_no_internet_connection_title,
    noNetworkBody = R.string.paypal_qrc_payment_failed_no_internet_connection_subtitle,
    productTitle = R.string.paypal_qrc_payment_failed_product_without_description_title,
    productBody = R.string.paypal_qrc_payment_failed_product_without_description_body,
    timeoutTitle = R.string.paypal_qrc_payment_failed_previously_timeout_title,
    timeoutBody = R.string.paypal_qrc_payment_failed_previously_timeout_body,
    fetchingTitle = R.string.paypal_qrc_payment_failed_location_fetching_title,
    technicalTitle = R.string.paypal_qrc_payment_failed_technical_error_title,
    technicalBody = R.string.paypal_qrc_payment_failed_technical_error_body,
    onboardingTitle = R.string.paypal_qrc_payment_failed_onboarding_not_completed_title,
    onboardingBody = R.string.paypal_qrc_payment_failed_onboarding_not_completed_body,
    button = R.string.paypal_qrc_payment_failed_dismiss_btn,
)

internal class PayPalFailedFragment : FailedFragment() {

    // Scoped to the activity, so this shares one view model instance with the other payment
    // fragments.
    private val viewModel by viewModels<PayPalQrcPaymentViewModel>(
        ownerProducer = { requireActivity() },
    )

    override val fragmentResources: FailedFragmentResources = payPalFailedFragmentResources

    override fun onDismissButtonClicked() = viewModel.onDismissButtonClicked()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // State is read once when the view is created and is not observed, so later state changes
        // don't refresh this screen.
        setState(viewModel.state.value)
    }

}
