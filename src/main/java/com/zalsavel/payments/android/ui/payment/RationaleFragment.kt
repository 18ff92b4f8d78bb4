/*
 * Explains a missing requirement (Bluetooth, location or login) when the payment reports denied
 * requirements, and lets the user act on it. onViewCreated binds the views, creates the dispatcher
 * and prepares the looping login video. onRequirementsDenied then picks which requirement to show,
 * maps it to button, image, title and description resources, and wires the button to ask the
 * dispatcher for it. Permission results are handed back to that same dispatcher, and the back
 * button sends Cancel. The enter transition waits up to one second for the first denied state.
 */
package com.zalsavel.payments.android.ui.payment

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

import com.zalsavel.android.commons.accessibility.announceText
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.RequirementRequestDispatcher

import java.util.concurrent.TimeUnit

internal class RationaleFragment : PaymentFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops the looping video when the view is torn down.
        video.stopPlayback()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Hands permission results to the dispatcher, which issues its requests with this fragment
        // from the button's click listener.
        requirementRequestDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The requirement currently on screen; it stays null until the first denied state arrives.
     */
    private var requirement: Requirement? = null

    override fun onRequirementsDenied(state: PaymentViewModel.State.RequirementsDenied) {

        // Keep the current screen while its requirement is still among the denied ones
        if (requirement == null || !state.requirements.contains(requirement)) {
            // Example: while BluetoothPermission is shown, a state of [LocationEnabled,
            // BluetoothPermission] returns early and keeps the screen, but a state of
            // [LocationEnabled] switches to LocationEnabled. first() throws NoSuchElementException
            // on an empty list.
            requirement = state.requirements.first()
        } else {
            return
        }

        // Copies the field into a non-null local so the whens and the click listener below use a
        // stable value instead of the mutable property.
        val currentRequirement = requirement ?: return

        val buttonTextRes = when (currentRequirement) {
            Requirement.Authentication -> R.string.login_button
            else -> android.R.string.ok
        }

        // These whens have no else, so every Requirement case is listed and any new case must be
        // added to each of them; login has no icon.
        val imageRes: Int? = when (currentRequirement) {
            Requirement.BluetoothEnabled -> R.drawable.requirement_bluetooth_icon
            Requirement.BluetoothPermission -> R.drawable.requirement_bluetooth_icon
            Requirement.LocationEnabled -> R.drawable.requirement_location_icon
            Requirement.FineLocationPermission -> R.drawable.requirement_location_icon
            Requirement.Authentication -> null
        }

        val titleRes = when (currentRequirement) {
            Requirement.BluetoothEnabled -> R.string.permission_bluetooth_rationale_turn_on_title
            Requirement.BluetoothPermission -> R.string.permission_bluetooth_rationale_title
            Requirement.LocationEnabled -> R.string.permission_location_rationale_title
            Requirement.FineLocationPermission -> R.string.permission_location_rationale_title
            Requirement.Authentication -> R.string.login_title
        }

        val descriptionRes = when (currentRequirement) {
            Requirement.BluetoothEnabled -> R.string.permission_bluetooth_rationale_turn_on_description
            Requirement.BluetoothPermission -> R.string.permission_bluetooth_rationale_description
            Requirement.LocationEnabled -> R.string.permission_location_rationale_description
            Requirement.FineLocationPermission -> R.string.permission_location_rationale_description
            Requirement.Authentication -> R.string.login_subtitle
        }

        // Login plays the video in place of the background image; INVISIBLE keeps the hidden
        // view's space in the layout.
        if (currentRequirement == Requirement.Authentication) {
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
            // INVISIBLE rather than GONE, so the login layout keeps the same spacing as the icon
            // screens.
            image.visibility = View.INVISIBLE
        }

        // The title is also announced through the accessibility manager; the as? cast skips this
        // if the service is missing.
        title.setText(titleRes)
        (requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)?.announceText(getString(titleRes))

        description.setText(descriptionRes)
        button.setText(buttonTextRes)
        // Replaces any earlier listener, so the button always requests the requirement currently
        // shown.
        button.setOnClickListener {
            requirementRequestDispatcher.request(this, currentRequirement)
        }

        startPostponedEnterTransition()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.payment_fragment_rationale, container, false)

    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var image: ImageView
    private lateinit var button: Button
    private lateinit var video: VideoView
    private lateinit var background: ImageView

    private lateinit var requirementRequestDispatcher: RequirementRequestDispatcher

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built from the application context rather than from the fragment itself.
        requirementRequestDispatcher = RequirementRequestDispatcher(requireContext().applicationContext)

        title = view.findViewById(R.id.payment_rationale_title)
        description = view.findViewById(R.id.payment_rationale_sub_title)
        image = view.findViewById(R.id.payment_rationale_reader_image)
        button = view.findViewById(R.id.payment_rationale_button)
        video = view.findViewById(R.id.payment_rationale_reader_video)
        background = view.findViewById(R.id.payment_rationale_reader_background)

        // Points the video at a raw resource of this app through an android.resource URI made from
        // the package name and the resource id.
        video.setVideoURI(Uri.parse("android.resource://${requireContext().packageName}/${R.raw.zalsavel_login_quick_payment}"))
        // Places the video surface on top of the window so it is drawn above the other views.
        video.setZOrderOnTop(true)

        // Loops the video and starts it as soon as it is prepared, whether or not it is currently
        // visible.
        video.setOnPreparedListener {
            it.isLooping = true
            it.start()
        }

        view.findViewById<View>(R.id.back_button)
            .setOnClickListener {
                // Back leaves the requirement flow by sending Cancel to the payment model.
                viewIntent(PaymentViewModel.ViewIntent.Cancel)
            }
    }

    /**
     * The companion works as a no-argument factory; each invoke returns a new fragment.
     */
    companion object Factory : () -> RationaleFragment {
        override fun invoke(): RationaleFragment {
            return RationaleFragment()
        }
    }

}
