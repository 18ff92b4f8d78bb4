/*
 * Fills the shared info screen with Venmo texts and reports to the shared payment view model when
 * the screen opens and closes. It also lets the view model supply the intent for each link type.
 * The open and close calls come from onViewCreated and onDestroyView, so each view instance
 * produces exactly one matching pair.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.zalsavel.android.qrc.ui.activation.QrcLinkType
import com.zalsavel.android.qrc.ui.payment.InfoFragment
import com.zalsavel.android.qrc.ui.payment.InfoFragmentResources
import com.zalsavel.android.qrc.venmo.sdk.R

internal class VenmoInfoFragment : InfoFragment() {

    /**
     * Lazy because getString needs the fragment attached to a context, which is not yet the case
     * when the property initialiser would otherwise run. The strings are passed by position, so
     * their order must follow the InfoFragmentResources constructor.
     */
    override val fragmentResources: InfoFragmentResources by lazy {
        InfoFragmentResources(
            getString(R.string.venmo_qrc_payment_method_name),
            getString(R.string.venmo_qrc_payment_info_lean_more_title),
            getString(R.string.venmo_qrc_payment_info_lean_more_step_1),
            getString(R.string.venmo_qrc_payment_info_lean_more_step_2),
            getString(R.string.venmo_qrc_payment_info_lean_more_step_3),
            getString(R.string.venmo_qrc_payment_info_lean_more_body_2),
            getString(R.string.venmo_qrc_payment_info_lean_more_body),
        )
    }

    private val viewModel: VenmoQrcPaymentViewModel by viewModels(ownerProducer = { requireActivity() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.onInfoScreenOpened()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.onInfoScreenClosed()
    }

    /**
     * Building the intent for each link type is left entirely to the view model, and its result,
     * nullable or not, is passed through unchanged.
     */
    override fun onLinkClick(type: QrcLinkType): Intent? = viewModel.onLinkClick(type)
}
