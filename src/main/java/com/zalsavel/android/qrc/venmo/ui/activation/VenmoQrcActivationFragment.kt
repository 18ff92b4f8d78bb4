/*
 * Shows the Venmo QR code activation screen on top of the shared ActivationFragment base class.
 * The base class calls the overrides here for user actions, and each one is forwarded to a view
 * model scoped to the hosting activity. The view model's state LiveData is turned back into the
 * base class's onNotActivated, onActivating and onActivated calls. The bottom sheet body is built
 * lazily. Its link taps go through the view model, and the returned value is passed to onOpenLink.
 */
package com.zalsavel.android.qrc.venmo.ui.activation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.ui.activation.ActivationFragment
import com.zalsavel.android.qrc.ui.activation.ActivationPagerContent
import com.zalsavel.android.qrc.ui.activation.ActivationPagerItem
import com.zalsavel.android.qrc.ui.activation.QrcActivationBottomSheetContentView
import com.zalsavel.android.qrc.ui.activation.QrcActivationState
import com.zalsavel.android.qrc.ui.activation.QrcLinkType
import com.zalsavel.android.qrc.venmo.sdk.R

class VenmoQrcActivationFragment : ActivationFragment() {

    override val fragmentResources: VenmoActivationFragmentResources = VenmoActivationFragmentResources

    private val bottomSheetContentListener = object : QrcActivationBottomSheetContentView.Listener {
        override fun onLinkClick(type: QrcLinkType) {
            onOpenLink(viewModel.onLinkClick(type))
        }
    }

    /**
     * Built on first access because it needs a context and string resources, so it must not be
     * read before the fragment is attached or requireContext throws.
     */
    private val bottomSheetContentView by lazy {
        QrcActivationBottomSheetContentView.create(
            context = requireContext(),
            activationDetailTitle = getString(fragmentResources.activationDetailsTitle),
            activationDetailBody = getString(fragmentResources.activationDetailsBody)
        ).also {
            it.setListener(this, bottomSheetContentListener)
        }
    }

    override fun onCreateBottomSheetContentView(): View = bottomSheetContentView

    // Shared with the hosting activity
    private val viewModel: VenmoQrcActivationViewModel by viewModels(ownerProducer = { requireActivity() })

    override fun onActivateClicked() {
        viewModel.onActivateClick()
    }

    /**
     * A getter, so a new value is built on each read; it holds a single page with the Venmo
     * activation image and its caption.
     */
    override val activationPagerContent: ActivationPagerContent
        get() = ActivationPagerContent(
            listOf(
                ActivationPagerItem(R.string.venmo_qrc_activation_image_text, R.drawable.venmo_qrc_activation)
            )
        )

    override fun onPageChanged(position: Int, isLastPage: Boolean) {
    }

    /**
     * Any state other than the three handled here is ignored.
     */
    private val observer = Observer<QrcActivationState> {
        when (it) {
            is QrcActivationState.NotActivated -> onNotActivated(it.error)
            is QrcActivationState.Activating -> onActivating(it.subtitleStep)
            is QrcActivationState.Activated -> onActivated(it.enabled)
            else -> {}
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // recreated view does not add a second active observer.
        viewModel.state.observe(viewLifecycleOwner, observer)
    }

    override fun onSwitchChanged(isChecked: Boolean) {
        viewModel.onSwitchChanged(isChecked)
    }

    override fun onBottomSheetExpanded() {
        viewModel.onBottomSheetExpanded()
    }
}
