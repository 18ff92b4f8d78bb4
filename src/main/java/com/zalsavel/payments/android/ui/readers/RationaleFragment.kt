/*
 * Shows a rationale screen for whichever reader requirement the activity-scoped view model reports
 * as denied. Each RequirementsDenied state goes to onRequirementsDenied, which picks one
 * requirement, fills the text, image, and video or background views, and releases the postponed
 * enter transition. The button passes that requirement to a RequirementRequestDispatcher, and
 * permission results return through onRequestPermissionsResult to the same dispatcher. The views
 * and the dispatcher are set up in onViewCreated.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.accessibility.announceText
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.RequirementRequestDispatcher
import java.util.concurrent.TimeUnit

class RationaleFragment : Fragment() {

    companion object {

        fun newInstance(): Fragment {
            return RationaleFragment()
        }
    }

    /**
     * Scoped to the activity, so this fragment shares one view model instance, and its state
     * stream, with other fragments of the same activity.
     */
    private val viewModel: CardReadersViewModel by viewModels({ requireActivity() })

    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var image: ImageView
    private lateinit var button: Button
    private lateinit var video: VideoView
    private lateinit var background: ImageView

    /**
     * The requirement currently on screen, or null until the first denied state arrives. It is
     * kept across state updates so that a repeated denial of the same requirement does not redraw
     * the screen.
     */
    private var requirement: Requirement? = null
    private lateinit var requirementRequestDispatcher: RequirementRequestDispatcher

    private val stateObserver = Observer<ReadersSettingsViewModel.State> { state ->
        if (state is ReadersSettingsViewModel.State.RequirementsDenied) {
            onRequirementsDenied(state.requirements)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter transition waits (at most 1 sec) until the requirement content
        // has been loaded into the views.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.pairing_fragment_rationale, container, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the results to the dispatcher created in onViewCreated. The lateinit field must be
        // set by then, or this access throws.
        requirementRequestDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed with the view lifecycle, so updates stop once the view is destroyed and never
        // reach views from an old layout.
        viewModel.state.toLiveData()
            .observe(viewLifecycleOwner, stateObserver)

        requirementRequestDispatcher = RequirementRequestDispatcher(requireContext().applicationContext)

        title = view.findViewById(R.id.pairing_rationale_title)
        description = view.findViewById(R.id.pairing_rationale_sub_title)
        image = view.findViewById(R.id.pairing_rationale_reader_image)
        button = view.findViewById(R.id.pairing_rationale_button)
        video = view.findViewById(R.id.pairing_rationale_reader_video)
        background = view.findViewById(R.id.pairing_rationale_reader_background)

        video.setVideoURI(Uri.parse("android.resource://${requireContext().packageName}/${R.raw.zalsavel_login_quick_payment}"))
        // Places the video surface above the window so it draws over the other views.
        video.setZOrderOnTop(true)
        // The clip starts only after the player is prepared, and then loops indefinitely.
        video.setOnPreparedListener { mediaPlayer ->
            mediaPlayer.setLooping(true)
            mediaPlayer.start()
        }

        view.findViewById<View>(R.id.back_button).setOnClickListener {
            viewModel.intent(ReadersSettingsViewModel.ViewIntent.Return)
        }
    }

    private fun onRequirementsDenied(requirements: List<Requirement>) {
        // Leaves the screen unchanged while the shown requirement is still denied. Example: while
        // BluetoothPermission is shown, a state with [BluetoothPermission, FineLocationPermission]
        // returns here. A later state with [FineLocationPermission] falls through and shows the
        // location rationale.
        if (requirement?.let { requirements.contains(it) } == true) {
            return
        }
        // Expects a non-empty list, because first() throws NoSuchElementException on an empty one.
        val nextRequirement = requirements.first()
        requirement = nextRequirement
        val imageRes: Int?
        val titleRes: Int
        val descriptionRes: Int
        val buttonRes: Int
        when (nextRequirement) {
            Requirement.Authentication -> {
                imageRes = null
                titleRes = R.string.login_title
                descriptionRes = R.string.login_subtitle
                buttonRes = R.string.login_button
            }
            Requirement.BluetoothPermission -> {
                imageRes = R.drawable.requirement_bluetooth_icon
                titleRes = R.string.permission_bluetooth_rationale_title
                descriptionRes = R.string.permission_bluetooth_rationale_description
                buttonRes = android.R.string.ok
            }
            Requirement.BluetoothEnabled -> {
                imageRes = R.drawable.requirement_bluetooth_icon
                titleRes = R.string.permission_bluetooth_rationale_turn_on_title
                descriptionRes = R.string.permission_bluetooth_rationale_turn_on_description
                buttonRes = android.R.string.ok
            }
            Requirement.FineLocationPermission -> {
                imageRes = R.drawable.requirement_location_icon
                titleRes = R.string.permission_location_rationale_title
                descriptionRes = R.string.permission_location_rationale_description
                buttonRes = android.R.string.ok
            }
            Requirement.LocationEnabled -> {
                imageRes = R.drawable.requirement_location_icon
                titleRes = R.string.permission_location_rationale_title
                descriptionRes = R.string.permission_location_rationale_description
                buttonRes = android.R.string.ok
            }
        }
        // Only Authentication shows the looping video; every other requirement shows the static
        // background. INVISIBLE keeps the hidden view's space in the layout.
        if (nextRequirement == Requirement.Authentication) {
            video.visibility = View.VISIBLE
            background.visibility = View.INVISIBLE
        } else {
            video.visibility = View.INVISIBLE
            background.visibility = View.VISIBLE
        }
        if (imageRes != null) {
            image.visibility = View.VISIBLE
            image.setImageResource(imageRes)
        } else {
            image.visibility = View.INVISIBLE
        }
        // The title is also announced to accessibility services, because the content changes in
        // place. The safe cast yields null and skips the announcement when no AccessibilityManager
        // is returned.
        title.setText(titleRes)
        (requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)
            ?.announceText(getString(titleRes))
        description.setText(descriptionRes)
        button.setText(buttonRes)
        // The listener captures nextRequirement, so the button requests the requirement that was
        // shown when it was set. Each newly shown requirement replaces the listener.
        button.setOnClickListener {
            requirementRequestDispatcher.request(this, nextRequirement)
        }
        // Releases the transition postponed in onCreate now that the views hold content.
        startPostponedEnterTransition()
    }
}
