/*
 * Shows the shared loading screen with Venmo texts and passes every payment state change from the
 * activity-scoped view model to the base class's setState. The observer is tied to the view
 * lifecycle, so updates stop when the view is destroyed and resume for a recreated view.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.ui.payment.LoadingFragment
import com.zalsavel.android.qrc.ui.payment.LoadingFragmentResources
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

internal class VenmoLoadingFragment : LoadingFragment() {
    private val viewModel: VenmoQrcPaymentViewModel by viewModels(ownerProducer = { requireActivity() })

    override val fragmentResources: LoadingFragmentResources
        get() = venmoLoadingFragmentResources

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner removes the observer in onDestroyView, so setState is
        // never called on a torn-down view.
        viewModel.state.observe(viewLifecycleOwner, observer)
    }

    /**
     * Although declared below onViewCreated, this property is initialised when the fragment is
     * constructed, so it exists by the time observe runs.
     */
    private val observer = object : Observer<QrcPaymentState> {
        override fun onChanged(state: QrcPaymentState) = setState(state)
    }
}
