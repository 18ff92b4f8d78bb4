/*
 * Fills the InfoFragment base with title and step strings from resources and with body and footer
 * text from the activity-scoped view model. It also tells that model when the info view opens and
 * closes and which link was tapped.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.activation.QrcLinkType
import com.zalsavel.android.qrc.ui.payment.InfoFragment
import com.zalsavel.android.qrc.ui.payment.InfoFragmentResources

internal class PayPalInfoFragment : InfoFragment() {

    private val viewModel: PayPalQrcPaymentViewModel by viewModels(
        ownerProducer = { requireActivity() }
    )

    /**
     * This is lazy because getString needs the fragment to be attached to a context, and reading
     * this value before attachment would throw.
     */
    override val fragmentResources: InfoFragmentResources by lazy {
        InfoFragmentResources(
            title = getString(R.string.paypal_qrc_payment_method_name),
            infoTitle = getString(R.string.paypal_qrc_payment_info_lean_more_title),
            infoItemOne = getString(R.string.paypal_qrc_payment_info_lean_more_step_1),
            infoItemTwo = getString(R.string.paypal_qrc_payment_info_lean_more_step_2),
            infoItemThree = getString(R.string.paypal_qrc_payment_info_lean_more_step_3),
            infoDescription = viewModel.learnMoreBody,
            infoFooter = viewModel.learnMoreFooter,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.onInfoScreenOpened()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // This pairs with onInfoScreenOpened in onViewCreated, so each view creation is matched by
        // one close, even when the fragment only loses its view.
        viewModel.onInfoScreenClosed()
    }

    override fun onLinkClick(
        type: QrcLinkType
    ): Intent? = viewModel.onLinkClick(type)

}
