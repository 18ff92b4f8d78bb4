/*
 * Hosts a child tipping UI while the payment view model waits for a gratuity, and turns that
 * child's result into view intents. When the state is WaitingForGratuity, the view model's mode,
 * amount, limit, currency and cents flag are passed into a new child fragment. The child's reply
 * arrives through a fragment result: a gratuity amount becomes SelectGratuity, and anything else
 * becomes Cancel.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.tipping.core.TippingType
import com.zalsavel.android.tipping.ui.InAppTippingUiFragment
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.ui.R

internal class InAppTippingFragment : PaymentFragment() {

    /**
     * Implementing the function type lets the class's companion itself be passed wherever a `() ->
     * InAppTippingFragment` factory is expected.
     */
    companion object Factory : () -> InAppTippingFragment {
        override fun invoke(): InAppTippingFragment {
            return InAppTippingFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering in onCreate, with this fragment as the lifecycle owner, means results are
        // only delivered while it is started. A missing gratuity key reads as -1, which is treated
        // as a cancel.
        childFragmentManager.setFragmentResultListener("InAppTippingFragment::Result", this) { _, bundle ->
            bundle.getLong("InAppTippingFragment::Result::Gratuity", -1L).takeIf { it != -1L }?.let { gratuity ->
                viewIntent(PaymentViewModel.ViewIntent.SelectGratuity(gratuity))
            } ?: run {
                viewIntent(PaymentViewModel.ViewIntent.Cancel)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.payment_fragment_in_app_tipping, container, false)
    }

    /**
     * A wrong gratuity value is deliberately left without any UI reaction here.
     */
    override fun onWrongGratuityValue(state: PaymentViewModel.State.WrongGratuityValue) = Unit

    override fun onWaitingForGratuity(state: PaymentViewModel.State.WaitingForGratuity) {
        // Replaces whatever child is already in the container and commits synchronously. The
        // commit still goes through after state has been saved, so the transaction can be lost on
        // restore.
        childFragmentManager
            .beginTransaction()
            .replace(
                R.id.payment_in_app_tipping_root_view,
                InAppTippingUiFragment.newInstance(
                    toTippingType(state.mode),
                    state.info.amount,
                    state.maxPercentage,
                    CurrencyId.values().first { it.name == state.info.currency.currencyCode },
                    state.allowCents
                )
            )
            .commitNowAllowingStateLoss()
    }

    /**
     * Exhaustive `when` with no else, so a new GratuityRequestType fails compilation until it is
     * mapped here.
     */
    private fun toTippingType(requestType: GratuityRequestType) = when (requestType) {
        GratuityRequestType.Total -> TippingType.Total
        GratuityRequestType.Extra -> TippingType.Extra
    }
}
