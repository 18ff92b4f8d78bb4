/*
 * Drives the reader-bonding screen, switching among the connecting, finalizing and
 * stop-advertising view groups as the activity-scoped CardReadersViewModel emits states. Each
 * handled state sets the reader image, toolbar title and transition names for the device, then
 * plays its group animation. If onSetupEnterTransition has already set isTransitionPostponed, the
 * animation is stored in postponedTransition instead of played. The postponed enter transition is
 * started once the reader image is posted. When it ends or is cancelled,
 * postponedTransitionListener hides both backgrounds and runs the stored animation.
 */
package com.zalsavel.payments.android.ui.readers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

internal class BondingFragment : Fragment(), TransitionController {

  companion object {
    /**
     * Shows connecting view with reader
     */
    fun newInstance(): Fragment {
      return BondingFragment()
    }
  }

  /**
   * Transition names registered by prepareSharedElementTransition, two per device address; as a
   * set, repeated states for the same address add nothing new.
   */
  override val sharedElementTags = mutableSetOf<String>()

  /**
   * The owner is the activity, so this instance is shared with other fragments of that activity
   * and outlives this fragment's view.
   */
  private val viewModel: CardReadersViewModel by viewModels({ requireActivity() })

  private lateinit var contentRoot: ConstraintLayout
  private lateinit var readerImage: ImageView
  private lateinit var connectingGroup: Group
  private lateinit var finalizingGroup: Group
  private lateinit var stopAdvertiseGroup: Group
  private lateinit var doneButton: Button
  private lateinit var dimBackground: View
  private lateinit var animatedBackground: View
  private lateinit var toolbar: Toolbar

  private lateinit var connectingTransition: Transition
  private lateinit var finalizingTransition: Transition
  private lateinit var finalizingReverseTransition: Transition
  private lateinit var stopAdvertiseTransition: Transition

  /**
   * True from onSetupEnterTransition until the shared enter transition ends or is cancelled; while
   * true, state handlers store their animation rather than play it.
   */
  private var isTransitionPostponed: Boolean = false
  /**
   * Holds only the latest deferred animation; each state arriving during the enter transition
   * overwrites the previous one.
   */
  private var postponedTransition: (() -> Unit)? = null

  /**
   * Attached to both shared enter transitions, so the deferred group animation runs only after the
   * shared elements have settled.
   */
  private val postponedTransitionListener = object : TransitionListenerAdapter() {
    private fun performPostponedTransition() {
      dimBackground.visibility = View.INVISIBLE
      animatedBackground.visibility = View.INVISIBLE
      postponedTransition?.invoke()
      // Clearing both fields makes the stored action run once; later states then animate
      // immediately.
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
   * States other than these three are ignored and leave the visible group unchanged.
   */
  private val observer = Observer<ReadersSettingsViewModel.State> {
    when (it) {
      is ReadersSettingsViewModel.State.Bonding -> onBonding(it)
      is ReadersSettingsViewModel.State.FinalizingBonding -> onFinalizingBonding(it)
      is ReadersSettingsViewModel.State.AdvertisingStopNeeded -> onAdvertisingStopNeeded(it)
        else -> {}
    }
  }

  /**
   * Inner transitions are inflated once here and reused for every state change.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val transitionInflater = TransitionInflater.from(requireContext())
    connectingTransition =
      transitionInflater.inflateTransition(R.transition.pairing_bonding_inner_connecting_animation)
    finalizingTransition =
      transitionInflater.inflateTransition(R.transition.pairing_bonding_inner_finalizing_animation)
    finalizingReverseTransition = transitionInflater.inflateTransition(R.transition.pairing_bonding_inner_finalizing_reverse_animation)
    stopAdvertiseTransition =
      transitionInflater.inflateTransition(R.transition.pairing_bonding_inner_stop_advertise_animation)
    exitTransition = transitionInflater.inflateTransition(R.transition.pairing_bonding_exit_animation)
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.pairing_fragment_bonding, container, false)
  }

  /**
   * Arriving from ScanningFragment picks the plain shared animation; any other origin picks the
   * code variant. Both carry the listener that releases the deferred animation.
   */
  override fun onSetupEnterTransition(origin: Class<out Fragment>) {
    val transitionInflater = TransitionInflater.from(requireContext())
    val transition = if (origin == ScanningFragment::class.java) {
      transitionInflater.inflateTransition(R.transition.pairing_bonding_enter_shared_animation)
        .addListener(postponedTransitionListener)
    } else {
      transitionInflater.inflateTransition(R.transition.pairing_bonding_code_enter_shared_animation)
        .addListener(postponedTransitionListener)
    }
    sharedElementEnterTransition = transition
    isTransitionPostponed = true
  }

  /**
   * Hides both backgrounds for any destination; relies on the views already being bound in
   * onViewCreated.
   */
  override fun onSetupExitTransition(destination: Class<out Fragment>) {
    dimBackground.visibility = View.INVISIBLE
    animatedBackground.visibility = View.INVISIBLE
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // postpone enter transition until reader image is set
    postponeEnterTransition(1, TimeUnit.SECONDS)

    contentRoot = view.findViewById(R.id.pairing_bonding_content)
    readerImage = view.findViewById(R.id.pairing_bonding_reader_image)
    connectingGroup = view.findViewById(R.id.pairing_bonding_connecting_group)
    finalizingGroup = view.findViewById(R.id.pairing_bonding_finalizing_group)
    stopAdvertiseGroup = view.findViewById(R.id.pairing_bonding_stop_advertise_group)
    doneButton = view.findViewById(R.id.pairing_bonding_stop_advertise_button)
    animatedBackground = view.findViewById(R.id.pairing_bonding_animated_background)
    dimBackground = view.findViewById(R.id.pairing_bonding_dim_background)
    toolbar = view.findViewById(R.id.toolbar)

    toolbar.setNavigationOnClickListener {
      activity?.onBackPressed()
    }

    // All groups start hidden so nothing shows until the first state arrives.
    connectingGroup.visibility = View.INVISIBLE
    finalizingGroup.visibility = View.INVISIBLE
    stopAdvertiseGroup.visibility = View.INVISIBLE

    doneButton.setOnClickListener {
      viewModel.intent(ReadersSettingsViewModel.ViewIntent.Continue)
    }

    // Tied to viewLifecycleOwner, so observation stops with the view and the latest state is
    // delivered again to a recreated view.
    viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
  }

  private fun onAdvertisingStopNeeded(state: ReadersSettingsViewModel.State.AdvertisingStopNeeded) {
    val action = { performAdvertisingStopNeededTransition() }
    if (isTransitionPostponed) {
      postponedTransition = action
    } else {
      action()
    }
    // Runs whether or not the animation was deferred, so the image and names are ready before the
    // enter transition starts.
    prepareSharedElementTransition(state.device.address, state.model, state.device.color)
  }

  private fun onBonding(state: ReadersSettingsViewModel.State.Bonding) {
    val action = { performBondingTransition() }
    if (isTransitionPostponed) {
      postponedTransition = action
    } else {
      action()
    }
    prepareSharedElementTransition(state.device.address, state.model, state.device.color)
  }

  private fun onFinalizingBonding(state: ReadersSettingsViewModel.State.FinalizingBonding) {
    // isTransitionPostponed is read when the lambda runs. Run later by the listener it is still
    // true, so the reverse animation is used. Run directly it is false, giving the forward one.
    val action = { performFinalizingBondingTransition(isTransitionPostponed) }
    if (isTransitionPostponed) {
      postponedTransition = action
    } else {
      action()
    }
    prepareSharedElementTransition(state.device.address, state.model, state.device.color)
  }

  private fun performAdvertisingStopNeededTransition() {
    // Ending running transitions first jumps any previous state's animation to its end, so a quick
    // state change starts from a settled layout.
    TransitionManager.endTransitions(contentRoot)
    TransitionManager.beginDelayedTransition(contentRoot, stopAdvertiseTransition)
    connectingGroup.visibility = View.INVISIBLE
    finalizingGroup.visibility = View.INVISIBLE
    stopAdvertiseGroup.visibility = View.VISIBLE
    // Only the stop-advertise state enables the button, which sends Continue to the view model.
    doneButton.isEnabled = true
    updateGroups()
  }

  private fun performBondingTransition() {
    TransitionManager.endTransitions(contentRoot)
    TransitionManager.beginDelayedTransition(contentRoot, connectingTransition)
    connectingGroup.visibility = View.VISIBLE
    finalizingGroup.visibility = View.INVISIBLE
    stopAdvertiseGroup.visibility = View.INVISIBLE
    doneButton.isEnabled = false
    updateGroups()
  }

  private fun performFinalizingBondingTransition(reverse: Boolean) {
    val transition = if (reverse) finalizingReverseTransition else finalizingTransition
    TransitionManager.endTransitions(contentRoot)
    TransitionManager.beginDelayedTransition(contentRoot, transition)
    connectingGroup.visibility = View.INVISIBLE
    finalizingGroup.visibility = View.VISIBLE
    stopAdvertiseGroup.visibility = View.INVISIBLE
    doneButton.isEnabled = false
    updateGroups()
  }

  /**
   * Names the image and background after the device address so they pair with same-named views on
   * the previous screen.
   */
  private fun prepareSharedElementTransition(
      address: String,
      readerModel: ReaderModel,
      readerColor: ReaderColor
  ) {
    val readerResources = readerModel.toReaderResources(readerColor)
    // For address "X" this gives "readerImage-X" and "readerItemContainer-X".
    val imageTag = "readerImage-$address"
    val containerTag = "readerItemContainer-$address"
    ViewCompat.setTransitionName(readerImage, imageTag)
    ViewCompat.setTransitionName(animatedBackground, containerTag)
    sharedElementTags.add(imageTag)
    sharedElementTags.add(containerTag)

    toolbar.setTitle(readerResources.textModelName)
    readerImage.setImageResource(readerResources.image)
    readerImage.contentDescription = getString(readerResources.textModelName)
    // To ensure continuous transition, start enter transition post reader image has been set
    readerImage.post {
      startPostponedEnterTransition()
    }
  }

  /**
   * Pushes each group's visibility onto its member views so the changes just made are captured by
   * the delayed transition begun by the caller.
   */
  private fun updateGroups() {
    connectingGroup.updatePreLayout(contentRoot)
    finalizingGroup.updatePreLayout(contentRoot)
    stopAdvertiseGroup.updatePreLayout(contentRoot)
  }
}
