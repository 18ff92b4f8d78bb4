package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.ui.R

/**
 * Tells why the payment failed. Leaving it (the button or back) closes the payment screen; the
 * activity has already set the failure as its result.
 */
internal class PaymentFailedFragment : PaymentFragment() {

    private lateinit var title: TextView
    private lateinit var description: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.payment_fragment_failed, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title = view.findViewById(R.id.payment_failed_title)
        description = view.findViewById(R.id.payment_failed_description)
        view.findViewById<View>(R.id.payment_failed_close).setOnClickListener { requireActivity().finish() }
        // super starts observing payment states, and the hooks write to title and description, so
        // both are assigned first.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onFailed(state: PaymentViewModel.State.Failed) {
        title.text = state.reason.title
        description.text = state.reason.description
    }

    /**
     * The companion is itself a factory function, so it can be passed wherever a () ->
     * PaymentFailedFragment is expected.
     */
    companion object Factory : () -> PaymentFailedFragment {
        override fun invoke() = PaymentFailedFragment()
    }
}
