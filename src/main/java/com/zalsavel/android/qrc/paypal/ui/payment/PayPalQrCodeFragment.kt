/*
 * Shows the QR code screen. It observes the activity-scoped view model's state, reacts only to
 * Starting and InProgress, and draws the code by asking the view model for a bitmap of the
 * payload.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.payment.QrCodeFragment
import com.zalsavel.android.qrc.ui.payment.QrCodeFragmentResources
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

internal val payPalQrCodeFragmentResources = QrCodeFragmentResources(
    paymentReady = R.string.paypal_qrc_payment_ready,
)

internal class PayPalQrCodeFragment : QrCodeFragment() {

    private val viewModel by viewModels<PayPalQrcPaymentViewModel>(
        ownerProducer = { requireActivity() }
    )

    // Every other state is ignored here, so the screen keeps whatever it last showed.
    private val observer = Observer<QrcPaymentState> { state ->
        when (state) {
            is QrcPaymentState.Starting -> onStarting()
            is QrcPaymentState.InProgress -> onInProgress(state)
            else -> Unit
        }
    }

    override val fragmentResources: QrCodeFragmentResources = payPalQrCodeFragmentResources

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.state.observe(viewLifecycleOwner, observer)
    }

    // The size is passed through unchanged; the view model, not this fragment, turns the payload
    // into the bitmap.
    override fun setImageBitmap(state: QrcPaymentState.InProgress, size: Int) {
        qrCodeView.setImageBitmap(viewModel.onCreateQrCode(state.payload, size))
    }

}
