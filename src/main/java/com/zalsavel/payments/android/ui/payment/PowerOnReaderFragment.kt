/*
 * Drives the screen that asks the user to switch on the card reader, from the ReaderIsSwitchedOff
 * states. onCreate postpones the enter transition and, when that transition is a Transition,
 * starts the current arrow animation once it ends. Each state sets the reader image and builds a
 * fresh arrow animation for the reader model. It shows that animation in the top slot, then
 * releases the postponed transition. The back button sends Cancel.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R

import java.util.concurrent.TimeUnit

internal class PowerOnReaderFragment : PaymentFragment() {

    private lateinit var readerImage: ImageView

    private lateinit var readerBackground: View

    private lateinit var powerOnAnimationTop: ImageView

    private lateinit var powerOnAnimationSide: ImageView

    override fun currentReaderBackground(): Int = 2

    private var animation: AnimatedVectorDrawableCompat? = null

    /**
     * Detaches callbacks and then stops the current arrow animation; does nothing when none has
     * been created.
     */
    private fun onNotReaderIsSwitchedOff() {
        animation?.let {
            it.clearAnimationCallbacks()
            it.stop()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (enterTransition as? Transition)?.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                // Starts whichever animation the latest state stored, or nothing if no state has
                // arrived yet.
                animation?.start()
            }
        })
        postponeEnterTransition(1L, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.payment_fragment_power_on, container, false)

    override fun onReaderIsSwitchedOff(state: PaymentViewModel.State.ReaderIsSwitchedOff) {
        readerImage.setImageResource(
            state.cardReaderInfo.model.toReaderResources(
                state.cardReaderInfo.color
            ).image
        )

        val animationResId = when (state.cardReaderInfo.model) {
            // error throws IllegalStateException, so a state for this model crashes instead of
            // showing the screen.
            ReaderModel.DatecsTouchV1 -> error("Internal reader should not be navigated to power on flow")
            ReaderModel.DatecsV1 -> R.drawable.anim_datecs_v1_power_on_arrow
            ReaderModel.DatecsV2 -> R.drawable.anim_datecs_v2_power_on_arrow
        }

        // Stops the previous animation before it is replaced, so an earlier drawable does not keep
        // running.
        animation?.stop()

        animation = AnimatedVectorDrawableCompat.create(requireContext(), animationResId)
        // INVISIBLE hides the side animation but keeps its layout space.
        powerOnAnimationSide.visibility = View.INVISIBLE
        powerOnAnimationTop.visibility = View.VISIBLE
        powerOnAnimationTop.setImageDrawable(animation)

        // Releases the transition postponed in onCreate, once the reader image and animation are
        // in place.
        startPostponedEnterTransition()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readerImage = view.findViewById(R.id.payment_power_on_reader_image)

        readerBackground = view.findViewById(R.id.payment_power_on_reader_background)

        powerOnAnimationTop = view.findViewById(R.id.payment_power_on_animation_top)

        powerOnAnimationSide = view.findViewById(R.id.payment_power_on_animation_side)

        view.findViewById<View>(R.id.back_button).setOnClickListener {
            viewIntent(PaymentViewModel.ViewIntent.Cancel)
        }
    }

    companion object Factory : () -> PowerOnReaderFragment {
        override fun invoke() = PowerOnReaderFragment()
    }
}
