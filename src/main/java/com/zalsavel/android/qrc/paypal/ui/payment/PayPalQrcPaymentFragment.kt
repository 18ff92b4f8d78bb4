/*
 * Adapts the shared payment screen to PayPal by plugging PayPal-specific failed, info, loading and
 * QR code child fragments and string resources into the PaymentFragment base. Every state
 * published by the activity-scoped view model is forwarded into setState. When the base reports
 * progress, the view model decides whether the info fragment opens on top.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.ui.payment.FailedFragment
import com.zalsavel.android.qrc.ui.payment.InfoFragment
import com.zalsavel.android.qrc.ui.payment.LoadingFragment
import com.zalsavel.android.qrc.ui.payment.PaymentFragment
import com.zalsavel.android.qrc.ui.payment.PaymentFragmentResources
import com.zalsavel.android.qrc.ui.payment.QrCodeFragment
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

class PayPalQrcPaymentFragment : PaymentFragment() {

    // Shared with the hosting activity
    private val viewModel: PayPalQrcPaymentViewModel by viewModels({ requireActivity() })

    /**
     * Held as a field so the same observer instance is registered each time a view is created.
     */
    private val observer = Observer<QrcPaymentState> { setState(it) }

    override val fragmentResources: PaymentFragmentResources = payPalPaymentFragmentResources

    override fun onCreateFailedFragment(): FailedFragment = PayPalFailedFragment()

    override fun onCreateInfoFragment(): InfoFragment = PayPalInfoFragment()

    override fun onCreateLoadingFragment(): LoadingFragment = PayPalLoadingFragment()

    override fun onCreateQrCodeFragment(): QrCodeFragment = PayPalQrCodeFragment()

    override fun onInProgress() {
        super.onInProgress()
        // The view model alone decides whether info is shown on each in-progress transition.
        if (viewModel.onShouldOpenPaymentInfo()) {
            onShowInfoFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tying observation to viewLifecycleOwner stops state delivery once this view is
        // destroyed.
        viewModel.state.observe(viewLifecycleOwner, observer)
    }

}
