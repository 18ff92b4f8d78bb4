/*
 * Connects ActivationFragment's callbacks to an activity-scoped view model for PayPal QR code
 * activation. Carousel, switch, button and sheet events go to the view model, and its published
 * state comes back through an observer to the base class's on-handlers. Link taps in the bottom
 * sheet also pass through the view model before reaching onOpenLink.
 */
package com.zalsavel.android.qrc.paypal.ui.activation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.ui.activation.ActivationFragment
import com.zalsavel.android.qrc.ui.activation.ActivationPagerContent
import com.zalsavel.android.qrc.ui.activation.QrcActivationBottomSheetContentView
import com.zalsavel.android.qrc.ui.activation.QrcActivationState
import com.zalsavel.android.qrc.ui.activation.QrcLinkType

class PayPalQrcActivationFragment : ActivationFragment() {
    /**
     * Scoped to the activity, so the instance outlives this fragment and is shared with anything
     * else in the activity that asks for the same type.
     */
    private val viewModel: PayPalQrcActivationViewModel by viewModels(ownerProducer = { requireActivity() })

    /**
     * States other than the three listed are ignored.
     */
    private val observer = Observer<QrcActivationState> { state ->
        when (state) {
            is QrcActivationState.NotActivated -> onNotActivated(state.error)
            is QrcActivationState.Activating -> onActivating(state.subtitleStep)
            is QrcActivationState.Activated -> onActivated(state.enabled)
            else -> {}
        }
    }

    private val bottomSheetContentListener = object : QrcActivationBottomSheetContentView.Listener {
        override fun onLinkClick(type: QrcLinkType) = onOpenLink(viewModel.onLinkClick(type))
    }

    /**
     * Built once per fragment instance on first use and then reused; the fragment must be attached
     * at that point because of requireContext.
     */
    private val bottomSheetContentView by lazy {
        QrcActivationBottomSheetContentView.create(
            requireContext(),
            getString(fragmentResources.activationDetailsTitle),
            viewModel.detailsBody
        ).also { it.setListener(this, bottomSheetContentListener) }
    }

    override val fragmentResources: PayPalActivationFragmentResources = PayPalActivationFragmentResources

    override val activationPagerContent: ActivationPagerContent get() = viewModel.activationPagerContent

    override fun onActivateClicked() = viewModel.onActivateClick()

    override fun onBottomSheetExpanded() = viewModel.onBottomSheetExpanded()

    override fun onPageChanged(position: Int, isLastPage: Boolean) = viewModel.onPageChanged(position, isLastPage)

    override fun onSwitchChanged(isChecked: Boolean) = viewModel.onSwitchChanged(isChecked)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so observation stops when the view is destroyed and starts
        // afresh with each new view.
        viewModel.state.observe(viewLifecycleOwner, observer)
    }

    override fun onCreateBottomSheetContentView() = bottomSheetContentView
}
