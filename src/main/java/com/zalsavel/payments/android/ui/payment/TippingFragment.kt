/*
 * Shows the tip request screen of a payment flow and switches between the prompt and an error
 * overlay as the view model reports each state. onCreate holds back the enter transition. The
 * first state callback releases it, and every later callback animates the change with a delayed
 * show or hide transition instead. The looping progress animation is kept as a lambda and runs
 * only when the enter transition ends. stopAnimations drops that lambda and halts the drawable
 * when the view is destroyed or the fragment detaches. The state callbacks use views bound in
 * onViewCreated, so they rely on it having run first.
 */
package com.zalsavel.payments.android.ui.payment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrencyAsOttoAmount
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import java.util.concurrent.TimeUnit

internal class TippingFragment : PaymentFragment() {

    /**
     * Set in onCreate and cleared by whichever state callback arrives first, so only that callback
     * starts the postponed enter transition.
     */
    private var hasScheduledAnimation = false

    /**
     * Set only by onWaitingForGratuity and run once by the enter-transition listener. Each new
     * assignment replaces the earlier lambda, and stopAnimations clears it.
     */
    private var postponedAnimation: (() -> Unit)? = null

    private lateinit var rootView: ViewGroup
    private lateinit var rootTippingRequest: View
    private lateinit var rootTippingError: View
    private lateinit var rootOverlay: View

    private lateinit var readerImage: ImageView
    private lateinit var viewAmount: OttoTotalAmountComponent

    private lateinit var tippingProgress: ImageView
    private lateinit var tippingTitle: TextView
    private lateinit var tippingDescription: TextView

    private lateinit var errorTitle: TextView
    private lateinit var errorMessage: TextView

    private lateinit var readerBackground: ImageView
    private lateinit var readerPreviousBackground: ImageView

    /**
     * Created inside the postponed lambda, so it stays null until the enter transition has ended.
     */
    private var progressAnimation: AnimatedVectorDrawableCompat? = null

    /**
     * The companion is itself a no-argument function type, so Factory can be passed wherever a ()
     * -> TippingFragment is expected.
     */
    companion object Factory : () -> TippingFragment {
        override fun invoke(): TippingFragment {
            return TippingFragment()
        }
    }

    override fun currentReaderBackground(): Int {
        return 3
    }

    /**
     * Callbacks are cleared before stop so the end callback cannot post another start and revive
     * the loop. Removing the drawable then detaches it from the view.
     */
    private fun stopAnimations() {
        postponedAnimation = null

        progressAnimation?.clearAnimationCallbacks()
        progressAnimation?.stop()

        tippingProgress.setImageDrawable(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (enterTransition as Transition?)?.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                postponedAnimation?.invoke()
                postponedAnimation = null
            }
        })

        // AndroidX starts the transition on its own after one second if no state callback has
        // called startPostponedEnterTransition by then.
        postponeEnterTransition(1L, TimeUnit.SECONDS)
        hasScheduledAnimation = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.payment_fragment_tipping, container, false)
    }

    override fun onDestroyView() {
        stopAnimations()
        super.onDestroyView()
    }

    /**
     * Runs the same cleanup as onDestroyView. Repeating it is harmless because each step accepts
     * an already cleared or stopped drawable.
     */
    override fun onDetaching() {
        super.onDetaching()
        stopAnimations()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView = view.findViewById(R.id.payment_tipping_root_view)
        rootTippingRequest = view.findViewById(R.id.payment_tipping_request_view)
        rootTippingError = view.findViewById(R.id.payment_tipping_error_view)
        rootOverlay = view.findViewById(R.id.payment_tipping_overlay)

        readerImage = view.findViewById(R.id.payment_tipping_reader_image)
        viewAmount = view.findViewById(R.id.payment_tipping_amount)

        tippingProgress = view.findViewById(R.id.payment_tipping_progress_animation)
        tippingTitle = view.findViewById(R.id.payment_tipping_title)
        tippingDescription = view.findViewById(R.id.payment_tipping_description)

        errorTitle = view.findViewById(R.id.payment_tipping_error_title)
        errorMessage = view.findViewById(R.id.payment_tipping_error_message)

        readerBackground = view.findViewById(R.id.payment_tipping_background)
        readerPreviousBackground = view.findViewById(R.id.payment_tipping_previous_reader_background)

        readerPreviousBackground.setImageDrawable(
            VectorDrawableCompat.create(
                resources,
                when (previousReaderBackground()) {
                    1 -> R.drawable.payment_circle_reconnecting
                    else -> R.drawable.payment_circle_power_on
                },
                null
            )
        )

        // Only sends Cancel; the view model decides what happens next.
        view.findViewById<View>(R.id.back_button).setOnClickListener {
            viewIntent(PaymentViewModel.ViewIntent.Cancel)
        }
    }

    /**
     * Fills in the reader image, the formatted amount and the wording for the request mode, then
     * hides the error overlay.
     */
    override fun onWaitingForGratuity(state: PaymentViewModel.State.WaitingForGratuity) {
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        readerPreviousBackground.visibility = View.VISIBLE

        viewAmount.setOttoAmount(formatCurrencyAsOttoAmount(state.info.currency, state.info.amount))

        // Only GratuityRequestType.Total gets the total-style strings; every other mode gets the
        // extra-style ones.
        if (state.mode == GratuityRequestType.Total) {
            tippingTitle.setText(R.string.payment_enter_amount_gratuity_style_total)
            tippingDescription.setText(R.string.payment_enter_amount_gratuity_description_style_total)
        } else {
            tippingTitle.setText(R.string.payment_enter_amount_gratuity_style_extra)
            tippingDescription.setText(R.string.payment_enter_amount_gratuity_description_style_extra)
        }

        // Only stored here; the enter-transition listener is what runs it.
        postponedAnimation = {
            progressAnimation = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.payment_tipping_animation)
            tippingProgress.setImageDrawable(progressAnimation)

            // Restart the progress animation each time it ends so it loops
            progressAnimation?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    // Waits for the next animation frame instead of calling start from inside the
                    // end callback.
                    tippingProgress.postOnAnimation {
                        progressAnimation?.start()
                    }
                }
            })

            progressAnimation?.start()
        }

        // beginDelayedTransition records the current scene and animates the visibility changes
        // made just below. Those assignments must therefore come after this block, or nothing
        // animates.
        if (hasScheduledAnimation) {
            startPostponedEnterTransition()
            hasScheduledAnimation = false
        } else {
            val transitions = TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.payment_tipping_hide_error)
            TransitionManager.beginDelayedTransition(rootView, transitions)
        }

        rootTippingError.visibility = View.INVISIBLE
        rootOverlay.visibility = View.INVISIBLE
    }

    /**
     * Mirrors onWaitingForGratuity but plays the show-error transition, and it leaves
     * postponedAnimation untouched.
     */
    override fun onWrongGratuityValue(state: PaymentViewModel.State.WrongGratuityValue) {
        errorTitle.setText(state.error.title)
        errorMessage.setText(state.error.description)

        if (hasScheduledAnimation) {
            startPostponedEnterTransition()
            hasScheduledAnimation = false
        } else {
            val transitions = TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.payment_tipping_show_error)
            TransitionManager.beginDelayedTransition(rootView, transitions)
        }

        // Made visible after the transition has begun, so the change is animated on every call
        // except the first.
        rootTippingError.visibility = View.VISIBLE
        rootOverlay.visibility = View.VISIBLE
    }
}
