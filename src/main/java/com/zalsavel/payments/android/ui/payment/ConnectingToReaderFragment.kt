/*
 * Shows a screen while the app connects to, waits for or wakes up a card reader, and plays a
 * looping pulse animation over it. Each connection state fills in the reader's image and name,
 * then shows the matching description. On the first state the fragment finishes its postponed
 * enter transition. Otherwise it animates the change of description. When the enter transition
 * ends, the stored `postponedAnimation` runs and starts the pulse. Any other state, or destroying
 * the view, stops the pulse and clears it.
 */
package com.zalsavel.payments.android.ui.payment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.payment.CardEntryStatus
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

/**
 * Uses `isAnimationPostponed` to tell the first state after `onCreate` apart from later ones. Only
 * the first state sets up and releases the postponed enter transition.
 */
internal class ConnectingToReaderFragment : PaymentFragment() {

    private lateinit var pulseAnimationImage: ImageView

    private var animation: AnimatedVectorDrawableCompat? = null

    /**
     * Runs when the enter transition ends. Each connection state sets it to `startPulseAnimation`,
     * and cleanup clears it so a late transition end starts nothing.
     */
    private var postponedAnimation: (() -> Unit)? = null

    private var isAnimationPostponed = false

    private lateinit var title: TextView

    private lateinit var readerImage: ImageView

    private lateinit var subtitle: TextView

    private lateinit var connectingDescription: TextView

    private lateinit var wakingUpDescription: TextView

    private lateinit var readerPreviousBackground: ImageView

    private lateinit var presentCardAnimationHelper: View

    private lateinit var paymentRootView: ViewGroup

    /**
     * Sends the three connection states to their handlers. Every other state stops and releases
     * the pulse animation instead of leaving it looping.
     */
    private val stateObserver = Observer<PaymentViewModel.State> { state ->
        when (state) {
            is PaymentViewModel.State.ConnectingToReader -> onConnectingToReader(state)
            is PaymentViewModel.State.WaitingForReader -> onWaitingForReader(state)
            is PaymentViewModel.State.WakingUpReader -> onWakingUpReader(state)
            else -> stopAnimationsAndCleanUp()

        }
    }

    /**
     * Looks up the drawable for the reader's model and color, then shows it with the reader's
     * name.
     */
    private fun bindViewContent(cardReaderInfo: SelectedReaderInfo) {
        val readerResources = cardReaderInfo.model.toReaderResources(cardReaderInfo.color)
        readerImage.setImageResource(readerResources.image)
        title.visibility = View.VISIBLE
        subtitle.text = cardReaderInfo.name
        // Puts a space between every character of the name
        subtitle.contentDescription = cardReaderInfo.name.replace("", " ")
    }

    /**
     * Picks the backdrop image from the previous screen's background value. Value 3 maps to the
     * tipping circle. Value 4 maps to the extra-check circle for an SCA challenge, or to the
     * present-card circle otherwise. Any other value gives null, which hides the backdrop view.
     */
    private fun configureEnterTransition(info: TransactionInfo) {
        val previousReaderDrawable = when (previousReaderBackground()) {
            3 -> VectorDrawableCompat.create(resources, R.drawable.payment_circle_tipping, null)
            4 -> if(info.cardEntryStatus == CardEntryStatus.ScaChallenge){
                VectorDrawableCompat.create(resources, R.drawable.payment_circle_additional_check_card, null)
            }else{
                VectorDrawableCompat.create(resources, R.drawable.payment_circle_present_card, null)
            }
            else -> null
        }
        readerPreviousBackground.setImageDrawable(previousReaderDrawable)
        readerPreviousBackground.visibility =  if (previousReaderDrawable != null)
            View.VISIBLE else View.INVISIBLE

        // When this is not an SCA challenge, the helper view's id is cleared. Any transition that
        // targets that view by id then no longer matches it.
        if(info.cardEntryStatus != CardEntryStatus.ScaChallenge){
            presentCardAnimationHelper.id = View.NO_ID
        }
    }

    /**
     * The first state after creation prepares and starts the postponed enter transition. A later
     * state instead ends any running transition and begins a new delayed one, so the visibility
     * changes below animate.
     */
    override fun onWaitingForReader(state: PaymentViewModel.State.WaitingForReader) {
        bindViewContent(state.cardReaderInfo)
        if (isAnimationPostponed) {
            configureEnterTransition(state.info)
            startPostponedEnterTransition()
            isAnimationPostponed = false
        } else {
            val transition = TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.payment_reconnect_description_animation)
            TransitionManager.endTransitions(paymentRootView)
            TransitionManager.beginDelayedTransition(paymentRootView, transition)
        }
        connectingDescription.visibility = View.VISIBLE
        wakingUpDescription.visibility = View.INVISIBLE

        // The pulse starts when the enter transition ends.
        postponedAnimation = ::startPulseAnimation
        startPostponedEnterTransition()
    }

    /**
     * Returns early if a pulse already exists, so repeated states never stack drawables or
     * callbacks.
     */
    private fun startPulseAnimation() {
        if (animation != null) return
        animation = AnimatedVectorDrawableCompat.create(
            requireContext(),
            R.drawable.payment_reconnect_pulse_animation
        )
        pulseAnimationImage.setImageDrawable(animation)
        animation?.registerAnimationCallback(object :
            Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable?) {
                // The restart is posted to the next animation frame instead of being called inside
                // the end callback. This makes the drawable loop for as long as it stays
                // registered.
                pulseAnimationImage.postOnAnimation {
                    animation?.start()
                }
            }
        })
        animation?.start()
    }

    /**
     * Follows the same flow as `onWaitingForReader`, but shows the waking-up text instead of the
     * connecting text.
     */
    override fun onWakingUpReader(state: PaymentViewModel.State.WakingUpReader) {
        bindViewContent(state.cardReaderInfo)
        if (isAnimationPostponed) {
            configureEnterTransition(state.info)
            startPostponedEnterTransition()
            isAnimationPostponed = false
        } else {
            val transition = TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.payment_reconnect_description_animation)
            TransitionManager.endTransitions(paymentRootView)
            TransitionManager.beginDelayedTransition(paymentRootView, transition)
        }
        connectingDescription.visibility = View.INVISIBLE
        wakingUpDescription.visibility = View.VISIBLE

        postponedAnimation = ::startPulseAnimation
        startPostponedEnterTransition()
    }

    /**
     * Sets the pulse callback before the transition work. Unlike the other two handlers, it calls
     * `startPostponedEnterTransition` only on the first state.
     */
    override fun onConnectingToReader(state: PaymentViewModel.State.ConnectingToReader) {
        bindViewContent(state.cardReaderInfo)
        postponedAnimation = ::startPulseAnimation
        if (isAnimationPostponed) {
            configureEnterTransition(state.info)
            startPostponedEnterTransition()
            isAnimationPostponed = false
        } else {
            val transition = TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.payment_reconnect_description_animation)
            TransitionManager.endTransitions(paymentRootView)
            TransitionManager.beginDelayedTransition(paymentRootView, transition)
        }

        connectingDescription.visibility = View.VISIBLE
        wakingUpDescription.visibility = View.INVISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter transition for up to one second. A connection state arriving earlier
        // starts it sooner.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        (enterTransition as Transition?)?.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                postponedAnimation?.invoke()
            }
        })
        isAnimationPostponed = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.payment_fragment_restoring_connection,
            container,
            false
        )
    }

    /**
     * Callbacks are cleared before `stop()`. Otherwise an end callback could queue another
     * restart. Setting `animation` to null also lets a later `startPulseAnimation` build a fresh
     * drawable.
     */
    private fun stopAnimationsAndCleanUp() {
        animation?.clearAnimationCallbacks()
        animation?.stop()
        animation = null
        pulseAnimationImage.setImageDrawable(null)
        postponedAnimation = null
    }

    /**
     * Makes the companion callable as a function, so `ConnectingToReaderFragment()` through the
     * companion yields a new instance.
     */
    companion object Factory : () -> ConnectingToReaderFragment {

        override operator fun invoke(): ConnectingToReaderFragment {
            return ConnectingToReaderFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the looping drawable and drops the pending pulse callback together with the view
        // it draws into.
        stopAnimationsAndCleanUp()
    }

    /**
     * The `lateinit` view fields are first assigned here. A state handler that runs before this
     * point would throw when it touches them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        paymentRootView = view.findViewById(R.id.payment_reconnect_root_view)
        readerImage = view.findViewById(R.id.payment_connecting_reader_image)
        pulseAnimationImage = view.findViewById(R.id.payment_pulse_animation)
        title = view.findViewById(R.id.payment_connecting_title)
        subtitle = view.findViewById(R.id.payment_connecting_sub_title)
        connectingDescription = view.findViewById(R.id.payment_connecting_description)
        wakingUpDescription = view.findViewById(R.id.payment_wake_up_description)
        readerPreviousBackground = view.findViewById(R.id.payment_connecting_previous_reader_background)
        presentCardAnimationHelper = view.findViewById(R.id.payment_connecting_enter_from_present_card_animation_helper)

        // The back button sends a cancel intent rather than closing the screen directly.
        view.findViewById<View>(R.id.back_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                viewIntent(PaymentViewModel.ViewIntent.Cancel)
            }
        })
    }

    /**
     * Reports a fixed background value of 1 for this screen.
     */
    override fun currentReaderBackground(): Int {
        return 1
    }
}
