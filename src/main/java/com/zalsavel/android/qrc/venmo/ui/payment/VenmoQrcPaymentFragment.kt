/*
 * Plugs Venmo resources and child fragments for the failed, info, loading and QR-code steps into
 * the shared payment fragment. Once the view exists, state from the activity-scoped view model
 * flows into setState, which drives the step shown.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.ui.payment.FailedFragment
import com.zalsavel.android.qrc.ui.payment.InfoFragment
import com.zalsavel.android.qrc.ui.payment.LoadingFragment
import com.zalsavel.android.qrc.ui.payment.PaymentFragment
import com.zalsavel.android.qrc.ui.payment.PaymentFragmentResources
import com.zalsavel.android.qrc.ui.payment.QrCodeFragment
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

internal class VenmoQrcPaymentFragment : PaymentFragment() {

    private val viewModel
        get() = viewModelLazy.value
    /**
     * Scoped to the activity's view model store, so fragments of that activity share one instance;
     * the lazy lookup defers requireActivity until first use.
     */
    private val viewModelLazy =
        createViewModelLazy(VenmoQrcPaymentViewModel::class, { requireActivity().viewModelStore })

    override val fragmentResources: PaymentFragmentResources = venmoPaymentFragmentResources

    override fun onCreateFailedFragment(): FailedFragment = VenmoFailedFragment()

    override fun onCreateInfoFragment(): InfoFragment = VenmoInfoFragment()

    override fun onCreateLoadingFragment(): LoadingFragment = VenmoLoadingFragment()

    override fun onCreateQrCodeFragment(): QrCodeFragment = VenmoQrCodeFragment()

    override fun onInProgress() {
        super.onInProgress()

        if (viewModel.onShouldOpenPaymentInfo()) {
            onShowInfoFragment()
        }
    }

    /**
     * One observer instance is reused for each new view; viewLifecycleOwner detaches it when the
     * view is destroyed, so observing again after the view is recreated does not clash.
     */
    private val observer = Observer<QrcPaymentState> { setState(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.state.observe(viewLifecycleOwner, observer)
    }
}
