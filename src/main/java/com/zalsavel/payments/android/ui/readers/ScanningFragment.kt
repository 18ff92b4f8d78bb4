/*
 * Shows the reader-pairing scanning screen: a header, a list of found readers, and the animations
 * and shared-element transitions around them. State comes from an activity-scoped view model, and
 * only its Scanning state is handled. Each Scanning update refreshes the header and maps devices
 * to list entries, registering transition tags along the way. A first-time entrance animation
 * gates the list through canShowReaders, so entries arriving early are held in the adapter and
 * shown when the slide-in ends. Clicking an entry sends a BondDevice intent, and the exit
 * transition is only set up when the next screen is BondingFragment.
 */
package com.zalsavel.payments.android.ui.readers

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import com.google.android.material.appbar.AppBarLayout
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State.Scanning
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent.BondDevice
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.readers.pairing.Device
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.RepeatableAnimatedVectorDrawable
import com.zalsavel.ui.components.presentationarea.OttoPresentationAreaComponent
import java.util.concurrent.TimeUnit

/**
 * Shared-element tags collected here are exposed through TransitionController so the surrounding
 * navigation can match them with the next screen.
 */
internal class ScanningFragment : Fragment(), TransitionController {

    companion object {

        fun newInstance(): Fragment {
            return ScanningFragment()
        }

    }

    /**
     * Gate for pushing list updates: false until the entrance animation finishes, or true from the
     * start when the fragment is restored from saved state.
     */
    private var canShowReaders: Boolean = false
    private lateinit var adapter: ScanningReadersAdapter
    private lateinit var toolbar: Toolbar
    /**
     * Scoped to the activity, so this fragment sees the same instance as other fragments hosted by
     * that activity.
     */
    private val viewModel: CardReadersViewModel by viewModels({ requireActivity() })

    private lateinit var recyclerView: RecyclerView
    private lateinit var readerImage: ImageView
    private lateinit var readerImageOverlay: ImageView
    private lateinit var scanningHeader: OttoPresentationAreaComponent
    private lateinit var scanningHeaderOverlay: ImageView
    private lateinit var scanningHeaderGuideLine: Guideline
    private lateinit var scanningHeaderBackground: ImageView
    private lateinit var scanningHeaderTitle: TextView
    private lateinit var scanningHeaderDescription: TextView
    private lateinit var headerContainer: ConstraintLayout
    private lateinit var readerInfoView: View

    /**
     * Grows with every Scanning state and is never cleared here; being a set, repeated tags for
     * the same model or address are stored once.
     */
    override val sharedElementTags = mutableSetOf<String>()

    private lateinit var transitionInflater: TransitionInflater

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept as a field because onSetupExitTransition reuses it later.
        transitionInflater = TransitionInflater.from(requireContext())
        sharedElementEnterTransition =
                transitionInflater.inflateTransition(R.transition.pairing_scanning_enter_shared_animation)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.pairing_fragment_scanning, container, false)

    /**
     * Stops the view property animations and the repeating overlay drawable, which all refer to
     * views of the layout being torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView.animate().cancel()
        scanningHeaderTitle.animate().cancel()
        scanningHeaderDescription.animate().cancel()
        datecsV2CodeAnimation.stop()
    }

    override fun onSetupEnterTransition(exitingFragmentClass: Class<out Fragment>) = Unit

    /**
     * Any other destination leaves exitTransition unchanged.
     */
    override fun onSetupExitTransition(destination: Class<out Fragment>) {
        if (destination == BondingFragment::class.java) {
            exitTransition =
                    transitionInflater.inflateTransition(R.transition.pairing_scanning_exit_animation)
        }
    }

    /**
     * Assigned in onViewCreated, so onDestroyView and prepareHeaderContainer rely on onViewCreated
     * having run first.
     */
    private lateinit var datecsV2CodeAnimation: Animatable

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Waits for the first Scanning state, which calls startPostponedEnterTransition; if none
        // arrives within one second, the transition starts anyway.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        scanningHeader = view.findViewById(R.id.pairing_scanning_header_container)

        recyclerView = view.findViewById(R.id.pairing_scanning_list)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        readerImage = view.findViewById(R.id.pairing_scanning_header_reader_image)
        readerImageOverlay = view.findViewById(R.id.pairing_scanning_header_reader_image_overlay)
        scanningHeaderBackground = view.findViewById(R.id.pairing_scanning_header_container_background)
        scanningHeaderTitle = view.findViewById(R.id.pairing_scanning_header_title)
        scanningHeaderDescription = view.findViewById(R.id.pairing_scanning_readers_header_description)
        headerContainer = view.findViewById(R.id.pairing_scanning_reader_image_container)
        // Both fields point to the same ImageView, so the visibility set in prepareHeaderContainer
        // applies to the view the code-arrow animation draws into.
        scanningHeaderOverlay = readerImageOverlay
        scanningHeaderGuideLine = view.findViewById(R.id.pairing_scanning_header_guide_line)

        readerInfoView = view.findViewById(R.id.pairing_scanning_reader_info)
        readerInfoView.setOnClickListener {
            viewModel.intent(ViewIntent.Info)
        }

        val layoutInflater = layoutInflater
        adapter = ScanningReadersAdapter(layoutInflater)

        val context = requireContext()
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // With no item animator, list changes appear at once.
        recyclerView.itemAnimator = null

        val appBarLayout = view.findViewById<AppBarLayout>(R.id.pairing_app_bar_layout)
        // Assigning the params back is what applies the new scroll behavior to the app bar.
        with(appBarLayout.layoutParams as CoordinatorLayout.LayoutParams) {
            behavior = ScrollBehavior(recyclerView)
            appBarLayout.layoutParams = this
        }

        canShowReaders = savedInstanceState != null
        datecsV2CodeAnimation = RepeatableAnimatedVectorDrawable(
                readerImageOverlay,
                R.drawable.anim_datecs_v2_scanning_code_arrow
        )

        // Tied to viewLifecycleOwner, so delivery stops when the view is destroyed and resumes
        // with the current state for a new view.
        viewModel.state.toLiveData()
                .observe(viewLifecycleOwner, observer)

        if (savedInstanceState == null) {
            // Only runs on a fresh creation; after restoration canShowReaders starts as true and the
            // list is filled without the entrance animation.
            view.post(::onEnterAnimation)
        }
    }

    /**
     * States other than Scanning are ignored by this screen.
     */
    private val observer = Observer<ReadersSettingsViewModel.State> {
        when (it) {
            is ReadersSettingsViewModel.State.Scanning -> onScanning(it)
            else -> {}
        }
    }

    /**
     * Runs from a posted runnable, so the fragment may already be detached by then; the isAdded
     * check skips the work in that case.
     */
    private fun onEnterAnimation() {
        if (!isAdded) return

        // Example with half = H and full = F: the header views fade in over F starting at H, and
        // the list slides up over H starting at H, landing at 2H.
        val enterAnimationStartDelay =
                resources.getInteger(R.integer.pairing_enter_animation_duration_half)
                        .toLong()
        val headerEnterAnimationDuration =
                resources.getInteger(R.integer.pairing_enter_animation_duration_half)
                        .toLong()
        val entityEnterAnimationDuration =
                resources.getInteger(R.integer.pairing_enter_animation_duration_full)
                        .toLong()

        scanningHeaderBackground.alpha = 0f
        scanningHeaderTitle.alpha = 0f
        scanningHeaderDescription.alpha = 0f
        // Shifts the list down by its own height; because this runs after layout via view.post,
        // the height is already measured.
        recyclerView.translationY = recyclerView.height.toFloat()

        scanningHeaderBackground.animate()
                .alpha(1f)
                .setDuration(entityEnterAnimationDuration)
                .setStartDelay(enterAnimationStartDelay)
                .setInterpolator(LinearInterpolator())

        scanningHeaderTitle.animate()
                .alpha(1f)
                .setDuration(entityEnterAnimationDuration)
                .setStartDelay(enterAnimationStartDelay)
                .setInterpolator(LinearInterpolator())

        scanningHeaderDescription.animate()
                .alpha(1f)
                .setDuration(entityEnterAnimationDuration)
                .setStartDelay(enterAnimationStartDelay)
                .setInterpolator(LinearInterpolator())

        recyclerView.animate()
                .translationY(0f)
                .setDuration(headerEnterAnimationDuration)
                .setStartDelay(enterAnimationStartDelay)
                .setInterpolator(LinearOutSlowInInterpolator())
                .withEndAction {
                    canShowReaders = true
                    adapter.postUpdate()
                }
    }

    private fun onReaderClick(tag: String) {
        viewModel.intent(BondDevice(tag))
    }

    private fun onScanning(it: Scanning) {
        // INVISIBLE rather than GONE keeps the info view's space in the layout when the model was
        // not auto-selected.
        readerInfoView.visibility = when {
            it.isModelAutoSelected -> View.VISIBLE
            else -> View.INVISIBLE
        }

        // Only the DatecsV2 model shows the header, yet prepareHeaderContainer below still runs
        // for every model.
        scanningHeader.visibility = when (it.model) {
            ReaderModel.DatecsV2 -> View.VISIBLE
            else -> View.GONE
        }

        // The tag is built from the model's string form, so it stays the same across updates for
        // one model and matches the reader image on the screen being entered from.
        val sharedImageTag = "readerImage-${it.model}"
        sharedElementTags.add(sharedImageTag)
        ViewCompat.setTransitionName(readerImage, sharedImageTag)

        prepareHeaderContainer(it.model)

        // Each device also adds its own two tags to sharedElementTags through toReaderInfo.
        val entities = it.devices.map { device ->
            toReaderInfo(device, it.model)
        }
        val readerResources = it.model.toReaderResources(ReaderColor.Unknown)
        readerImage.setImageResource(readerResources.image)
        toolbar.setTitle(readerResources.textModelName)

        // Readers are only shown once the enter animation has finished
        adapter.scheduleUpdate(entities)
                .takeIf { canShowReaders }
                ?.postUpdate()

        // Posted to the list's queue so the postponed transition starts after the work already
        // queued there, including a posted list update.
        recyclerView.post {
            startPostponedEnterTransition()
        }
    }

    /**
     * Called on every Scanning state, so the code animation is started and the texts are set again
     * each time.
     */
    private fun prepareHeaderContainer(model: ReaderModel) {
        datecsV2CodeAnimation.start()
        scanningHeaderTitle.setText(R.string.pairing_scanning_start_and_select_header_title)
        scanningHeaderDescription.text = HtmlCompat.fromHtml(
                getString(R.string.pairing_scanning_start_and_select_header_description),
                HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        scanningHeaderTitle.visibility = View.VISIBLE
        scanningHeaderDescription.visibility = View.VISIBLE
        scanningHeaderOverlay.visibility = View.VISIBLE

        // Reads a fractional guideline position stored under an integer resource id through
        // TypedValue, resolving references, and applies it as a percentage of the parent.
        with(TypedValue()) {
            resources.getValue(R.integer.pairing_scanning_header_height_guide_line, this, true)
            scanningHeaderGuideLine.setGuidelinePercent(float)
        }

        val scanningHeaderHeight =
                resources.getDimension(R.dimen.pairing_scanning_header_height)
                        .toInt()
        // Layout params are only rewritten when the height differs, so repeated states trigger no
        // extra layout pass. Example: a 200px header gives a 400px background.
        with(headerContainer.layoutParams) {
            if (height != scanningHeaderHeight) {
                height = scanningHeaderHeight
                headerContainer.layoutParams = this
                scanningHeaderBackground.layoutParams.run {
                    height = scanningHeaderHeight * 2
                    scanningHeaderBackground.layoutParams = this
                }
                headerContainer.requestLayout()
            }
        }
    }

    /**
     * Registers an image tag and an item-container tag per device address, so an address X gives
     * "readerImage-X" and "readerItemContainer-X"; colour-specific resources come from the
     * device's colour.
     */
    private fun toReaderInfo(
            it: Device,
            readerModel: ReaderModel
    ): ScanningReadersAdapter.ReaderInfo {
        val readerResources = readerModel.toReaderResources(it.color)

        val sharedImageTag = "readerImage-${it.address}"
        val sharedItemTag = "readerItemContainer-${it.address}"

        sharedElementTags.add(sharedImageTag)
        sharedElementTags.add(sharedItemTag)

        // The click callback turns whatever tag the adapter passes into a BondDevice intent.
        return ScanningReadersAdapter.ReaderInfo(
                this::onReaderClick,
                it.address,
                it.code,
                sharedImageTag,
                sharedItemTag,
                readerResources.image,
                readerResources.textModelName
        )
    }

}
