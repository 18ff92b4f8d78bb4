/*
 * Shows an animated prompt to remove the card. onViewCreated binds the icon view. When the
 * WaitingCardRemoval state arrives, the animation is started on that view and the enter transition
 * is released; onCreate had postponed it for up to one second.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.RepeatableAnimatedVectorDrawable

import java.util.concurrent.TimeUnit

internal class RemoveCardFragment : PaymentFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.payment_fragment_remove_card, container, false)

    private lateinit var iconView: ImageView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        iconView = view.findViewById(R.id.payment_remove_card_icon)
    }

    /**
     * Needs iconView from onViewCreated, otherwise Kotlin throws
     * UninitializedPropertyAccessException; the drawable wraps the icon view with the removal
     * animation resource.
     */
    override fun onWaitingCardRemoval(state: PaymentViewModel.State.WaitingCardRemoval) {
        RepeatableAnimatedVectorDrawable(iconView, R.drawable.payment_remove_card_animation).start()

        startPostponedEnterTransition()
    }

    /**
     * The companion works as a no-argument factory; each invoke returns a new fragment.
     */
    companion object Factory : () -> RemoveCardFragment {
        override fun invoke(): RemoveCardFragment {
            return RemoveCardFragment()
        }
    }
}
