/*
 * Shows the shared failure screen with Venmo texts, drawing its state and dismiss handling from
 * the payment view model it shares with the host activity.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.zalsavel.android.qrc.ui.payment.FailedFragment
import com.zalsavel.android.qrc.ui.payment.FailedFragmentResources
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

internal class VenmoFailedFragment : FailedFragment() {

    override val fragmentResources: FailedFragmentResources
        get() = venmoFailedFragmentResources

    /**
     * Scoping to the activity yields the same view model instance as the activity and the other
     * payment fragments, so state and callbacks stay in one place.
     */
    private val viewModel: VenmoQrcPaymentViewModel by viewModels(ownerProducer = { requireActivity() })

    override fun onDismissButtonClicked() {
        viewModel.onDismissButtonClicked()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The state is read once here and no observer is added, so this fragment renders whatever
        // state held when its view was created.
        setState(viewModel.state.value)
    }

}
