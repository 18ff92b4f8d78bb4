/*
 * Drives the PIN-entry screen of the payment flow from the PinEntrance states passed to
 * onPinEntrance. onViewCreated has to run first, because it binds the views and builds the two
 * animated bullet drawables that onPinEntrance reuses. Each state updates the amount and its
 * accessibility text (only when the amount changes), the installments line, the bypass hint and
 * six PIN dots. The first state after onCreate only draws static dots and releases the postponed
 * enter transition. Later states animate the newest dot and, past four digits, the layout change
 * of the dot row.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.transition.ChangeBounds
import androidx.transition.ChangeImageTransform
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrencyAsOttoAmount
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent

import java.util.concurrent.TimeUnit

internal class PinFragment : PaymentFragment() {

    /**
     * Last amount written to the screen. It starts at -1, so the first state with any other amount
     * fills in the amount and its descriptions.
     */
    private var amount: Long = -1

    private lateinit var installmentsOptionView: TextView
    private lateinit var paymentPinView: View
    private lateinit var viewAmount: OttoTotalAmountComponent
    private lateinit var pinByPass: TextView
    private lateinit var pinBullets: ViewGroup
    private lateinit var pinDots: Array<ImageView>
    private var pinBulletFillAnimation: AnimatedVectorDrawableCompat? = null
    private var pinBulletAppearAnimation: AnimatedVectorDrawableCompat? = null
    private var isAnimationPostponed: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Entry is held for at most one second, until the first onPinEntrance call releases it;
        // the flag below tells that call to skip the dot animations.
        postponeEnterTransition(1L, TimeUnit.SECONDS)
        isAnimationPostponed = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.payment_fragment_pin, container, false)

    override fun onPinEntrance(state: PaymentViewModel.State.PinEntrance) {

        if (amount != state.info.amount) {
            viewAmount.setOttoAmount(formatCurrencyAsOttoAmount(state.info.currency, state.info.amount))
            // Minor units become a decimal for speech, e.g. 1250 gives 12.5.
            val amountDescription = state.info.amount / 100.0
            amount = state.info.amount
            val pinDescription = getString(R.string.waiting_for_pin)

            // Swap the OK-key glyph in the bypass text for its spoken name
            val passDescription = if (state.canSkipPinEntrance)
                // Reads the bypass text set in onViewCreated, so that text must already be in
                // place.
                pinByPass.text.toString().replace("\uf041", getString(R.string.speech_pin_ok_button))
            else ""

            // A single string serves both as the amount group's description and as the whole
            // view's description.
            val fullDescription = "$amountDescription ${state.info.currency} , $pinDescription , $passDescription"

            viewAmount.setAmountGroupContentDescription(fullDescription)
            paymentPinView.contentDescription = fullDescription
        }

        val installmentPaymentText = state.info.formatInstallments()
        if (installmentPaymentText != null) {
            installmentsOptionView.text = installmentPaymentText
            installmentsOptionView.visibility = View.VISIBLE
        } else {
            installmentsOptionView.visibility = View.GONE
        }

        pinByPass.visibility = if (state.canSkipPinEntrance)
            View.VISIBLE
        else
            View.INVISIBLE

        // Dot i counts as filled when i < digits, and stays visible when i < 4 or i < digits. With
        // digits = 5, dots 0 to 4 are filled and visible and dot 5 is gone; with digits = 2, dots
        // 2 and 3 show empty and dots 4 and 5 are gone.
        var enteredDigitsCount = 0
        pinDots.map {
            val digitPosition = enteredDigitsCount++
            Triple(
                it,
                if (digitPosition >= state.digits)
                    R.drawable.payment_pin_bullet_empty
                else
                    R.drawable.payment_pin_bullet_filled,
                !(digitPosition >= 4 && digitPosition >= state.digits)
            )
        }.forEach {
            // A new static drawable for every dot, so no dot keeps an animated drawable left from
            // an earlier state.
            it.first.setImageDrawable(
                VectorDrawableCompat.create(
                    resources,
                    it.second,
                    null
                )
            )
            it.first.visibility = if (it.third) View.VISIBLE else View.GONE
        }

        // The first state returns here without animating, because the enter transition is what
        // brings the screen in.
        if (isAnimationPostponed) {
            startPostponedEnterTransition()
            isAnimationPostponed = false
            return
        }

        // The range check keeps digits - 1 a valid index. The fifth and sixth dots were gone
        // before, so they use the appear-and-fill animation; dots one to four only fill in.
        if (state.digits > 0 && state.digits <= pinDots.size) {
            val pendingBulletFillAnimation = if (state.digits < 5)
                pinBulletFillAnimation
            else
                pinBulletAppearAnimation

            // Each of the two animated drawables is a single shared instance, moved onto the
            // newest dot each time.
            pinDots[state.digits - 1].setImageDrawable(pendingBulletFillAnimation)
            pendingBulletFillAnimation?.start()
        }

        // Once a fifth or sixth dot becomes visible, the dots change bounds, so the change is
        // animated over the resource-defined duration.
        if (state.digits > 4) {
            val set = TransitionSet()
                .addTransition(ChangeImageTransform())
                .addTransition(ChangeBounds())
                .setDuration(
                    resources.getInteger(R.integer.payment_pin_bullets_animation_duration).toLong()
                )
            // Only the dots are targets, so other children of the bullet row are not animated.
            pinDots.forEach {
                set.addTarget(it)
            }
            TransitionManager.beginDelayedTransition(pinBullets, set)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewAmount = view.findViewById(R.id.payment_pin_amount)
        installmentsOptionView = view.findViewById(R.id.payment_pin_installment_option)
        pinByPass = view.findViewById(R.id.payment_pin_bypass_text)
        paymentPinView = view.findViewById(R.id.payment_pin_view)

        // Parses the HTML markup into styled text; the SPANNABLE buffer type keeps those spans on
        // the TextView.
        val text = Html.fromHtml(getString(R.string.pin_bypass_supported))
        val spannableText = SpannableStringBuilder(text)
        pinByPass.setText(spannableText, TextView.BufferType.SPANNABLE)

        pinBullets = view.findViewById(R.id.payment_pin_bullets)

        // The order sets the mapping: index i is the dot for the (i + 1)th digit.
        pinDots = arrayOf(
            view.findViewById(R.id.payment_pin_entry_dot_1),
            view.findViewById(R.id.payment_pin_entry_dot_2),
            view.findViewById(R.id.payment_pin_entry_dot_3),
            view.findViewById(R.id.payment_pin_entry_dot_4),
            view.findViewById(R.id.payment_pin_entry_dot_5),
            view.findViewById(R.id.payment_pin_entry_dot_6)
        )

        // Both animated drawables are created once per view and then reused for every later digit.
        pinBulletFillAnimation =
            AnimatedVectorDrawableCompat.create(
                requireContext(),
                R.drawable.payment_pin_bullet_fill_in_animation
            )

        pinBulletAppearAnimation =
            AnimatedVectorDrawableCompat.create(
                requireContext(),
                R.drawable.payment_pin_bullet_appear_and_fill_in_animation
            )

        view.findViewById<ImageView>(R.id.back_button).setOnClickListener {
            viewIntent(PaymentViewModel.ViewIntent.Cancel)
        }
    }

    /**
     * The companion is itself a () -> PinFragment, so it can be passed wherever a fragment factory
     * function is expected.
     */
    companion object Factory : () -> PinFragment {
        override fun invoke() = PinFragment()
    }
}
