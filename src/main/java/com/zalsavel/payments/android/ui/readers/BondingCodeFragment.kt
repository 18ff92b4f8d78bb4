/*
 * Shows a card reader's bonding code with animated reader images while the user confirms pairing.
 * State comes from an activity-scoped view model and is observed once the views are bound.
 * ConfirmCode and ConfirmCodeOnReader states each fill in the toolbar, code and images, tag the
 * reader image for a shared-element transition, and reveal the description. The enter transition
 * is postponed in onViewCreated and resumed from updateView. While a transition set up in onCreate
 * or onSetupEnterTransition is pending, revealing the description waits for that transition to end
 * or be cancelled.
 */
package com.zalsavel.payments.android.ui.readers

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.vectordrawable.graphics.drawable.AnimatorInflaterCompat

import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R

import java.util.concurrent.TimeUnit

class BondingCodeFragment : Fragment(), TransitionController {

    private lateinit var toolbar: Toolbar
    private lateinit var contentRoot: ViewGroup

    private lateinit var descriptionText: TextView

    private lateinit var codeText: TextView

    private lateinit var readerImage: ImageView
    private lateinit var readerOverlayImage: ImageView
    private var readerOverlayAnimation: Animator? = null

    private lateinit var readerConfirmImage: ImageView
    private var blinkAnimation: Animator? = null

    // Action deferred until the running enter transition ends or is cancelled
    private var postponedTransition: (() -> Unit)? = null
    /**
     * Set to true in onCreate and onSetupEnterTransition, and cleared only by the listener below
     * once a transition ends or is cancelled.
     */
    private var isTransitionPostponed: Boolean = false
    private val postponedTransitionListener: TransitionListenerAdapter =
        object : TransitionListenerAdapter() {

            // Runs the stored action at most once, then clears it and the flag. The listener is
            // attached to both the enter and shared-element enter transitions, so later callbacks
            // after the first find nothing to run.
            private fun performPostponedTransition() {
                postponedTransition?.invoke()
                postponedTransition = null
                isTransitionPostponed = false
            }

            override fun onTransitionCancel(transition: Transition) {
                super.onTransitionCancel(transition)
                performPostponedTransition()
            }

            override fun onTransitionEnd(transition: Transition) {
                super.onTransitionEnd(transition)
                performPostponedTransition()
            }
        }

    /**
     * Filled by prepareSharedElementTransition. Because it is a set, a repeated state for the same
     * device keeps a single tag.
     */
    override val sharedElementTags: MutableSet<String> = mutableSetOf()
    /**
     * Scoped to the activity, so this fragment shares one view model instance with anything else
     * the activity hosts.
     */
    private val viewModel: CardReadersViewModel by viewModels(ownerProducer = { requireActivity() })

    /**
     * Null states are skipped, and state types other than the two confirm states leave the screen
     * unchanged.
     */
    private val observer = Observer<ReadersSettingsViewModel.State> { state ->
        state ?: return@Observer
        if (state is ReadersSettingsViewModel.State.ConfirmCode) {
            onConfirmCode(state)
        } else if (state is ReadersSettingsViewModel.State.ConfirmCodeOnReader) {
            onConfirmCodeOnReader(state)
        }
    }

    private fun onConfirmCode(state: ReadersSettingsViewModel.State.ConfirmCode) {
        // While postponed, only the most recently assigned action is kept. A second state before
        // the transition finishes replaces the first.
        if (isTransitionPostponed) {
            postponedTransition = ::performConfirmCode
        } else {
            performConfirmCode()
        }
        // Only ConfirmCode sends an intent back to the view model, and it does so on every
        // delivery of that state.
        viewModel.intent(ReadersSettingsViewModel.ViewIntent.ConfirmCode)
        updateView(state.model, state.code, state.device.color)
        prepareSharedElementTransition(state.device.address, state.model, state.device.color)
    }

    private fun onConfirmCodeOnReader(state: ReadersSettingsViewModel.State.ConfirmCodeOnReader) {
        if (isTransitionPostponed) {
            postponedTransition = ::performConfirmCodeOnReader
        } else {
            performConfirmCodeOnReader()
        }
        updateView(state.model, state.code, state.device.color)
        prepareSharedElementTransition(state.device.address, state.model, state.device.color)
    }

    private fun performConfirmCode() {
        descriptionText.isVisible = true
    }

    private fun performConfirmCodeOnReader() {
        descriptionText.isVisible = true
    }

    private fun prepareSharedElementTransition(
        address: String,
        readerModel: ReaderModel,
        readerColor: ReaderColor
    ) {
        // The tag is built from the device address. For example, address "AA:BB" gives
        // "readerImage-AA:BB", so each reader gets its own transition name.
        val readerImageTransitionTag = "readerImage-$address"
        ViewCompat.setTransitionName(readerImage, readerImageTransitionTag)
        sharedElementTags += readerImageTransitionTag

    }

    private fun updateView(
        readerModel: ReaderModel,
        code: String,
        readerColor: ReaderColor
    ) {
        // Each call restarts the blink. The target is set here because the animator is loaded in
        // onViewCreated without one.
        readerConfirmImage.setImageResource(R.drawable.card_reader_datecs_v2_pulse_confirm)
        blinkAnimation?.apply {
            setTarget(readerConfirmImage)
            start()
        }
        val readerResources = readerModel.toReaderResources(color = readerColor)
        toolbar.setTitle(readerResources.textModelName)
        codeText.text = code
        // Posting delays resuming the enter transition until after this method returns, so the
        // image resources set below are already applied when it starts.
        contentRoot.post {
            startPostponedEnterTransition()
        }
        readerImage.setImageResource(readerResources.image)
        readerImage.contentDescription = getString(readerResources.textModelName)
        val imageRes = getReaderPairingImageResource(readerColor)
        readerOverlayImage.setImageResource(imageRes)
        readerOverlayImage.contentDescription = getString(readerResources.textModelName)
        readerOverlayAnimation?.apply {
            setTarget(readerOverlayImage)
            start()
        }
    }

    @DrawableRes
    private fun getReaderPairingImageResource(color: ReaderColor): Int = when (color) {
        ReaderColor.Black -> R.drawable.card_reader_pairing_datecs_v2_black
        ReaderColor.Ocean -> R.drawable.card_reader_pairing_datecs_v2_ocean
        else -> R.drawable.card_reader_pairing_datecs_v2_white
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TransitionInflater.from(requireContext()).also { inflater ->
            enterTransition = inflater
                .inflateTransition(R.transition.pairing_bonding_code_enter_animation)
                .addListener(postponedTransitionListener)

            exitTransition = inflater
                .inflateTransition(R.transition.pairing_bonding_code_exit_animation)
        }
        // From here on, revealing the description is deferred until the enter transition's
        // listener fires.
        isTransitionPostponed = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pairing_fragment_bonding_code, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Animator cancel notifies listeners, so removing them first keeps those callbacks from
        // running against a destroyed view.
        blinkAnimation?.run {
            removeAllListeners()
            cancel()
        }
        readerOverlayAnimation?.run {
            removeAllListeners()
            cancel()
        }
    }

    /**
     * Adds a shared-element transition with the same deferral listener and marks the reveal as
     * postponed again.
     */
    override fun onSetupEnterTransition(origin: Class<out Fragment>) {
        sharedElementEnterTransition =
            TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.pairing_bonding_code_enter_shared_animation)
                .addListener(postponedTransitionListener)
        isTransitionPostponed = true
    }

    /**
     * Hides the confirm image, overlay and code before leaving. It reads lateinit views, so it
     * must only run after onViewCreated has bound them.
     */
    override fun onSetupExitTransition(destination: Class<out Fragment>) {
        readerConfirmImage.isInvisible = true
        readerOverlayImage.isInvisible = true
        codeText.isInvisible = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If updateView never resumes the transition, the one-second timeout lets the fragment
        // start it anyway.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        contentRoot =
            view.findViewById(R.id.pairing_bonding_code_content)
        readerImage = view.findViewById(R.id.pairing_bonding_code_reader_image)
        readerOverlayImage = view.findViewById(R.id.pairing_bonding_code_reader_image_overlay)
        // The overlay and confirm image start fully transparent until their animators are started
        // in updateView.
        readerOverlayImage.alpha = 0F
        codeText = view.findViewById(R.id.pairing_bonding_code_title)
        descriptionText = view.findViewById(R.id.pairing_bonding_code_description)
        readerConfirmImage =
            view.findViewById(R.id.pairing_bonding_code_reader_image_confirm)
        readerConfirmImage.alpha = 0f
        blinkAnimation = AnimatorInflaterCompat.loadAnimator(
            requireContext(),
            R.animator.pairing_pair_mode_check_button_blink
        )
        readerOverlayAnimation = AnimatorInflaterCompat.loadAnimator(
            requireContext(),
            R.animator.pairing_pair_mode_reader_overlap_alpha
        )
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        // Observation starts only after every lateinit view is assigned, because the observer
        // writes to them. It stops with the view lifecycle.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }

    companion object {
        /**
         * Takes no arguments, since all displayed data arrives through the shared view model's
         * state.
         */
        fun newInstance(): Fragment = BondingCodeFragment()
    }
}
