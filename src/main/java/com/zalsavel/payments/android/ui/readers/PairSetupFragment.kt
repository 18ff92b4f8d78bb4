/*
 * Shows a two-step setup screen for pairing a card reader: first how to power the reader on, then
 * how to put it into pairing mode. State from the activity-scoped view model picks the step, and
 * each step swaps the scene container to that step's layout, sets the toolbar and reader image,
 * and starts that step's vector animations while stopping and hiding the other step's. The reader
 * image is a shared element whose transition name comes from the reader model. The enter
 * transition is postponed in onViewCreated and resumed once a state has set that image.
 */
package com.zalsavel.payments.android.ui.readers

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.AnimatorInflaterCompat
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

internal class PairSetupFragment : Fragment(), TransitionController {

    /**
     * Gains one tag per distinct model shown; being a set, a repeated state adds nothing new. It
     * is exposed through TransitionController.
     */
    override val sharedElementTags = mutableSetOf<String>()

    /**
     * Scoped to the activity, so this fragment shares one view model instance with anything else
     * in the same activity that asks for it the same way.
     */
    internal val viewModel: CardReadersViewModel by viewModels(ownerProducer = {
        requireActivity()
    })
    private lateinit var readerImage: ImageView
    private lateinit var readerImageOverlay: ImageView
    private lateinit var readerImageBluetoothIcon: ImageView

    private lateinit var powerOnAnimTop: ImageView
    private lateinit var powerOnAnimSide: ImageView

    /**
     * These three animations are nullable because they are created in onViewCreated, while the
     * stop helpers can run on any of them.
     */
    private var blinkAnimation: Animator? = null

    private var glowAnimation: AnimatedVectorDrawableCompat? = null
    private var datecsV1ArrowAnimation: AnimatedVectorDrawableCompat? = null

    private lateinit var toolbar: Toolbar
    private lateinit var sceneContainer: ViewGroup

    private lateinit var scenePowerOn: Scene
    private lateinit var scenePairMode: Scene
    private lateinit var powerOnTransition: Transition
    private lateinit var pairModeTransition: Transition

    /**
     * The transitions are inflated here, before any view exists, so that the shared-element enter
     * transition is already set when the fragment is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TransitionInflater.from(requireContext()).apply {
            sharedElementEnterTransition =
                inflateTransition(R.transition.pairing_pair_setup_enter_shared_animation)
            powerOnTransition =
                inflateTransition(R.transition.pairing_pair_setup_power_on_slide_animation)
            pairModeTransition =
                inflateTransition(R.transition.pairing_pair_setup_pair_mode_slide_animation)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.pairing_fragment_pair_setup, container, false)

    // The enter and scene transitions are set up in onCreate, whatever the neighbouring screen.
    override fun onSetupEnterTransition(exitingFragmentClass: Class<out Fragment>) = Unit

    override fun onSetupExitTransition(enteringFragmentClass: Class<out Fragment>) = Unit

    /**
     * Stops both steps' drawables and animator so nothing keeps running against views that are
     * being destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopPairModeAnimations()
        stopPowerOnAnimations()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Holds the enter transition until startPostponedEnterTransition is called from a state
        // handler, or for at most one second if no supported state arrives.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        readerImage = view.findViewById(R.id.pairing_pair_setup_reader_image)
        readerImageOverlay = view.findViewById(R.id.pairing_pair_setup_reader_image_overlay)
        readerImageBluetoothIcon =
            view.findViewById(R.id.pairing_pair_setup_reader_image_bluetooth_icon)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        powerOnAnimTop = view.findViewById(R.id.pairing_power_on_animation_top)
        powerOnAnimSide = view.findViewById(R.id.pairing_power_on_animation_side)
        sceneContainer = view.findViewById(R.id.pairing_pair_setup_scene_container)

        layoutInflater
            .inflate(
                R.layout.pairing_fragment_pair_setup_power_on_scene,
                sceneContainer,
                false
            )
            .findViewById<Button>(R.id.pairing_pair_setup_scene_next_button)
            .setOnClickListener {
                viewModel.intent(ReadersSettingsViewModel.ViewIntent.Continue)
            }
        layoutInflater
            .inflate(
                R.layout.pairing_fragment_pair_setup_pair_mode_scene,
                sceneContainer,
                false
            )
            .findViewById<Button>(R.id.pairing_pair_setup_scene_next_button)
            .setOnClickListener {
                viewModel.intent(ReadersSettingsViewModel.ViewIntent.Continue)
            }

        // getSceneForLayout returns the same Scene for the same container and layout, so later
        // identity checks against the current scene are reliable.
        scenePowerOn =
            Scene.getSceneForLayout(
                sceneContainer,
                R.layout.pairing_fragment_pair_setup_power_on_scene,
                requireContext()
            )
        scenePairMode =
            Scene.getSceneForLayout(
                sceneContainer,
                R.layout.pairing_fragment_pair_setup_pair_mode_scene,
                requireContext()
            )

        blinkAnimation = AnimatorInflaterCompat.loadAnimator(
            requireContext(),
            R.animator.pairing_pair_mode_check_button_blink
        )

        glowAnimation =
            AnimatedVectorDrawableCompat.create(
                requireContext(),
                R.drawable.anim_datecs_v1_pairing_mode_pulse
            )

        datecsV1ArrowAnimation =
            AnimatedVectorDrawableCompat.create(
                requireContext(),
                R.drawable.anim_datecs_v1_power_on_arrow
            )

        // Starting at alpha 0 lets the later fade-ins run from fully invisible.
        powerOnAnimTop.alpha = 0.0f
        powerOnAnimSide.alpha = 0.0f

        readerImageOverlay.alpha = 0.0f
        readerImageBluetoothIcon.alpha = 0.0f

        // Observing with viewLifecycleOwner ties the subscription to this view, so it ends when
        // the view is destroyed and a recreated view subscribes afresh.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }

    private fun stopPairModeAnimations() {
        blinkAnimation?.cancel()
        blinkAnimation?.removeAllListeners()
        glowAnimation?.clearAnimationCallbacks()
        glowAnimation?.stop()
    }

    private fun stopPowerOnAnimations() {
        datecsV1ArrowAnimation?.clearAnimationCallbacks()
        datecsV1ArrowAnimation?.stop()
    }

    /**
     * The fade starts after duration ms and lasts duration ms. With a half-duration of 300, the
     * arrows appear from 300 ms and are fully visible at 600 ms. ViewPropertyAnimator starts on
     * its own, so no start() call is needed.
     */
    private fun onDatecsV1PowerOn(duration: Long) {
        powerOnAnimTop.setImageDrawable(datecsV1ArrowAnimation)
        datecsV1ArrowAnimation?.run {
            if (!this.isRunning) {
                this.start()
            }
        }

        powerOnAnimTop
            .animate()
            .alpha(1.0f)
            .setStartDelay(duration)
            .setDuration(duration)
    }

    /**
     * Both the glow overlay and the Bluetooth icon fade in with the same delay and length, so they
     * appear together.
     */
    private fun onDatecsV1PairMode(duration: Long) {
        readerImageOverlay.setImageDrawable(glowAnimation)
        readerImageBluetoothIcon.setImageResource(R.drawable.pairing_bluetooth_datecs_v1)

        glowAnimation?.run {
            if (!this.isRunning) {
                this.start()
            }
        }

        readerImageBluetoothIcon
            .animate()
            .alpha(1.0f)
            .setStartDelay(duration)
            .setDuration(duration)

        readerImageOverlay
            .animate()
            .alpha(1.0f)
            .setStartDelay(duration)
            .setDuration(duration)
    }

    /**
     * Only the two instruction states are handled; any other state is ignored, leaving the current
     * scene as it is.
     */
    private val observer = Observer<ReadersSettingsViewModel.State> { state ->
        when (state) {
            is ReadersSettingsViewModel.State.ShowPowerOnInstructions -> onShowPowerOnInstructions(
                state
            )
            is ReadersSettingsViewModel.State.ShowPairingModeInstructions -> onShowPairModeInstructions(
                state
            )
            else -> Unit
        }
    }

    private fun onShowPowerOnInstructions(state: ReadersSettingsViewModel.State.ShowPowerOnInstructions) {
        val tag = "readerImage-${state.model}"

        sharedElementTags += tag
        ViewCompat.setTransitionName(readerImage, tag)

        // Read from the fragment's resources before the local val below shadows that name with the
        // reader's resource bundle.
        val delay =
            resources.getInteger(R.integer.pairing_enter_animation_duration_half).toLong()

        val resources = state.model.toReaderResources(ReaderColor.Unknown)
        // Any model other than the handled one throws, so adding a reader model needs a branch
        // here and in the pair-mode handler.
        when (state.model) {
            ReaderModel.DatecsV1 -> {
                onDatecsV1PowerOn(delay)
                // The pair-mode glow is stopped and its views hidden, so moving back from pair
                // mode leaves no pair-mode visuals on screen.
                stopPairModeAnimations()

                readerImageOverlay.alpha = 0.0f
                readerImageBluetoothIcon.alpha = 0.0f
            }
            else -> throw AssertionError("Not supported model ${state.model}")
        }

        toolbar.setTitle(resources.textModelName)
        readerImage.setImageResource(resources.image)
        readerImage.contentDescription = getString(resources.textModelName)

        // Posted so the postponed transition resumes only after the image and transition name set
        // above have reached the view.
        readerImage.post {
            startPostponedEnterTransition()
        }

        // The enter action runs after TransitionManager has put the scene layout into the
        // container, so findViewById here sees the fresh views. INVISIBLE hides the description
        // but keeps its space.
        scenePowerOn.setEnterAction {
            scenePowerOn.sceneRoot
                .findViewById<TextView>(R.id.pairing_pair_setup_scene_description)
                .apply {
                    visibility = View.INVISIBLE
                }
            scenePowerOn.sceneRoot
                .findViewById<Button>(R.id.pairing_pair_setup_scene_next_button)
                .apply {
                    setOnClickListener { viewModel.intent(ReadersSettingsViewModel.ViewIntent.Continue) }
                }
        }

        // Coming from pair mode slides with the power-on transition. Re-entering the same scene
        // goes with no transition but still rebuilds it and reruns the enter action. Any other
        // case, such as no scene yet, uses the default transition.
        when (Scene.getCurrentScene(sceneContainer)) {
            scenePairMode -> TransitionManager.go(scenePowerOn, powerOnTransition)
            scenePowerOn -> TransitionManager.go(scenePowerOn, null)
            else -> TransitionManager.go(scenePowerOn)
        }
    }

    private fun onShowPairModeInstructions(state: ReadersSettingsViewModel.State.ShowPairingModeInstructions) {

        val tag = "readerImage-${state.model}"

        sharedElementTags += tag
        ViewCompat.setTransitionName(readerImage, tag)

        val delay =
            resources.getInteger(R.integer.pairing_enter_animation_duration_half).toLong()

        val resources = state.model.toReaderResources(ReaderColor.Unknown)
        when (state.model) {
            ReaderModel.DatecsV1 -> {
                onDatecsV1PairMode(delay)
                // Stop power on animations
                stopPowerOnAnimations()

                powerOnAnimTop.alpha = 0.0f
                powerOnAnimSide.alpha = 0.0f
            }
            else -> throw AssertionError("Not supported model ${state.model}")
        }

        toolbar.setTitle(resources.textModelName)
        readerImage.setImageResource(resources.image)
        readerImage.contentDescription = getString(resources.textModelName)

        readerImage.post {
            startPostponedEnterTransition()
        }

        // The description is filled from an HTML string in compact mode. Both scenes inflate into
        // the same container, so the lookup through scenePowerOn's root finds the pair-mode
        // layout's description.
        scenePairMode.setEnterAction {
            scenePowerOn.sceneRoot
                .findViewById<TextView>(R.id.pairing_pair_setup_scene_description)
                .apply {
                    when (state.model) {
                        ReaderModel.DatecsV1 -> {
                            setText(
                                HtmlCompat.fromHtml(
                                    getString(R.string.pairing_pair_mode_datecs_v1_description),
                                    HtmlCompat.FROM_HTML_MODE_COMPACT
                                )
                            )
                            scenePairMode.sceneRoot
                                .findViewById<Button>(R.id.pairing_pair_setup_scene_next_button)
                                .apply {
                                    setOnClickListener { viewModel.intent(ReadersSettingsViewModel.ViewIntent.Continue) }
                                }
                        }
                        else -> throw AssertionError("Not supported model ${state.model}")
                    }
                }
        }

        // Mirrors the power-on switch: an animated slide from power-on, an unanimated rebuild when
        // already in pair mode, and the default transition otherwise.
        when (Scene.getCurrentScene(sceneContainer)) {
            scenePowerOn -> TransitionManager.go(scenePairMode, pairModeTransition)
            scenePairMode -> TransitionManager.go(scenePairMode, null)
            else -> TransitionManager.go(scenePairMode)
        }
    }

    companion object {
        /**
         * Takes no arguments. What to show comes entirely from the shared view model's state.
         */
        fun newInstance(): Fragment {
            return PairSetupFragment()
        }
    }
}
