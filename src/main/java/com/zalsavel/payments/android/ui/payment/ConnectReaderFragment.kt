/*
 * Shows the screen that asks for a card reader to be connected during a payment. At creation it
 * postpones its enter transition, and it starts the transition once the flow reports a
 * ConnectReader state. On view creation it announces the insert-reader text through accessibility.
 * The back button sends a Cancel intent to the payment flow, and the connect button opens the card
 * readers screen.
 */
package com.zalsavel.payments.android.ui.payment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import com.zalsavel.android.commons.accessibility.announceText
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.readers.CardReadersActivity
import java.util.concurrent.TimeUnit

internal class ConnectReaderFragment : PaymentFragment() {

    override fun onConnectReader(state: PaymentViewModel.State.ConnectReader) {
        startPostponedEnterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Waits at most one second for onConnectReader before the transition runs anyway.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.payment_fragment_connect_card_reader, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)?.announceText(
            getString(R.string.insert_card_reader_text)
        )

        view.findViewById<View>(R.id.back_button).setOnClickListener {
            viewIntent(PaymentViewModel.ViewIntent.Cancel)
        }

        view.findViewById<View>(R.id.payment_connect_card_reader_button).setOnClickListener {
            val intent = CardReadersActivity.newIntent(requireContext(), true)
            this.startActivity(intent)
        }
    }

    /**
     * The companion is itself a no-argument factory function, so ConnectReaderFragment can be
     * passed wherever a () -> ConnectReaderFragment is expected.
     */
    companion object Factory : () -> ConnectReaderFragment {
        override fun invoke(): ConnectReaderFragment {
            return ConnectReaderFragment()
        }
    }
}
