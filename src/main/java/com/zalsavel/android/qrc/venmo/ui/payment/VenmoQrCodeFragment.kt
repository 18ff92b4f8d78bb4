/*
 * Shows the Venmo QR code screen, which reacts to payment state from the activity-scoped view
 * model. Only Starting and InProgress states are handled. When the base class asks for the image
 * at a given size, the bitmap is built by the view model from the InProgress payload.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.ui.payment.QrCodeFragment
import com.zalsavel.android.qrc.ui.payment.QrCodeFragmentResources
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

internal class VenmoQrCodeFragment : QrCodeFragment() {

    private val viewModel: VenmoQrcPaymentViewModel by viewModels(ownerProducer = { requireActivity() })
    private val observer = object : Observer<QrcPaymentState> {
        override fun onChanged(state: QrcPaymentState) {
            // Every other state, such as a failure, is ignored here and left to the activity to
            // act on.
            when (state) {
                is QrcPaymentState.Starting -> onStarting()
                is QrcPaymentState.InProgress -> onInProgress(state)
                else -> {}
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.state.observe(viewLifecycleOwner, observer)
    }

    /**
     * The size comes from the base class, and both the payload and the size go to the view model,
     * which generates the bitmap, so this fragment holds no generator itself.
     */
    override fun setImageBitmap(state: QrcPaymentState.InProgress, size: Int) {
        qrCodeView.setImageBitmap(viewModel.onCreateQrCode(state.payload, size))
    }

    override val fragmentResources: QrCodeFragmentResources
        get() = venmoQrCodeFragmentResources
}
