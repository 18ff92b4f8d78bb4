/*
 * Shows the loading screen, passing its three string resources to LoadingFragment. While the view
 * exists, it forwards each QrcPaymentState from the activity-scoped view model to setState.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.ui.payment.LoadingFragment
import com.zalsavel.android.qrc.ui.payment.LoadingFragmentResources
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

internal val payPalLoadingFragmentResources = LoadingFragmentResources(
    inProgress = R.string.paypal_qrc_payment_in_progress,
    pleaseWait = R.string.paypal_qrc_payment_please_wait,
    scanned = R.string.paypal_qrc_payment_scanned,
)

internal class PayPalLoadingFragment : LoadingFragment() {

    private val viewModel by viewModels<PayPalQrcPaymentViewModel>(
        ownerProducer = { requireActivity() }
    )

    private val observer = Observer<QrcPaymentState> { state->
        setState(state)
    }

    override val fragmentResources: LoadingFragmentResources = payPalLoadingFragmentResources

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binding to viewLifecycleOwner removes the observer when the view is destroyed. LiveData
        // also delivers the latest state on registration, so the screen is filled at once.
        viewModel.state.observe(viewLifecycleOwner, observer)
    }

}
