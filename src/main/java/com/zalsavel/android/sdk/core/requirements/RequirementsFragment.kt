package com.zalsavel.android.sdk.core.requirements

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.sdk.core.R
import com.zalsavel.android.sdk.core.context.ZettleGlobalContext
import com.zalsavel.android.sdk.core.context.inject
import com.zalsavel.payments.android.ui.util.RequirementRequestDispatcher
import com.zalsavel.payments.android.readers.core.Requirement as ReaderRequirement

/**
 * Asks the user, one at a time, for the requirements given to its Builder that the
 * RequirementsManager still reports as denied. Once none is left it sets the fragment result
 * RESULT_TAG with RESULT_EXTRA_CODE 1; the back button sets it with 0.
 */
class RequirementsFragment : Fragment() {

    class Builder {
        private val requirements = ArrayList<String>()
        private var scope = Scope.Payment

        fun requirement(requirement: Requirement) = apply { requirements.add(requirement.name) }

        fun scope(scope: Scope) = apply { this.scope = scope }

        fun build() = RequirementsFragment().apply {
            // Stored as a list of names so the arguments survive recreation; onCreate maps them
            // back with valueOf.
            arguments = bundleOf(ARG_REQUIREMENTS to this@Builder.requirements, ARG_SCOPE to scope.name)
        }
    }

    private val requirementsManager: RequirementsManager by ZettleGlobalContext.inject()
    private lateinit var dispatcher: RequirementRequestDispatcher
    private lateinit var requirements: List<Requirement>
    /**
     * Set by the first deliver, so repeated Granted states or a late back press set no second
     * result.
     */
    private var delivered = false
    /**
     * The requirement on screen; before the first state the button does nothing.
     */
    private var denied: Requirement? = null

    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var button: Button

    private val observer = object : StateObserver<RequirementsManager.State> {
        override fun onNext(state: RequirementsManager.State) {
            // The state is narrowed to this fragment's requirements before it decides.
            when (val filtered = state.filter(requirements)) {
                // Granted delivers code 1; Denied shows its first entry and waits for the user.
                RequirementsManager.State.Granted -> deliver(1)
                is RequirementsManager.State.Denied -> show(filtered.requirements.first())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // valueOf throws on a name Requirement no longer has; missing arguments give an empty
        // list.
        requirements = requireArguments().getStringArrayList(ARG_REQUIREMENTS).orEmpty().map { Requirement.valueOf(it) }
        // The application context, so the dispatcher holds no reference to the activity.
        dispatcher = RequirementRequestDispatcher(requireContext().applicationContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.requirements_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = view.findViewById(R.id.requirements_title)
        description = view.findViewById(R.id.requirements_description)
        button = view.findViewById(R.id.requirements_button)
        // ReaderRequirement.valueOf throws if that enum lacks the same name.
        button.setOnClickListener { denied?.let { dispatcher.request(this, ReaderRequirement.valueOf(it.name)) } }
        view.findViewById<View>(R.id.requirements_back_button).setOnClickListener { deliver(0) }
        // The main loop, because show touches views; the current state arrives at once.
        requirementsManager.state.addObserver(observer, EventsLoop.main)
    }

    override fun onDestroyView() {
        // Removed with the view, since show writes to views that no longer exist after this.
        requirementsManager.state.removeObserver(observer)
        super.onDestroyView()
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so the dispatcher learns the outcome of the permission it asked for.
        dispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun show(requirement: Requirement) {
        denied = requirement
        title.setText(
            when (requirement) {
                Requirement.Authentication -> R.string.login_title
                Requirement.BluetoothEnabled -> R.string.permission_bluetooth_rationale_turn_on_title
                Requirement.BluetoothPermission -> R.string.permission_bluetooth_rationale_title
                // Both location requirements share one title and one description.
                Requirement.FineLocationPermission, Requirement.LocationEnabled -> R.string.permission_location_rationale_title
            }
        )
        description.setText(
            when (requirement) {
                Requirement.Authentication -> R.string.login_subtitle
                Requirement.BluetoothEnabled -> R.string.permission_bluetooth_rationale_turn_on_description
                Requirement.BluetoothPermission -> R.string.permission_bluetooth_rationale_description
                Requirement.FineLocationPermission, Requirement.LocationEnabled -> R.string.permission_location_rationale_description
            }
        )
        // Only Authentication has its own button label; the others show OK.
        button.setText(if (requirement == Requirement.Authentication) R.string.login_button else android.R.string.ok)
    }

    /**
     * The result is set once; the caller removes this fragment.
     */
    private fun deliver(code: Int) {
        if (delivered) return
        delivered = true
        parentFragmentManager.setFragmentResult(RESULT_TAG, bundleOf(RESULT_EXTRA_CODE to code))
    }

    companion object {
        const val RESULT_TAG = "RequirementsFragment:RESULT_TAG"
        const val RESULT_EXTRA_CODE = "RequirementsFragment:RESULT_EXTRA_CODE"
        private const val ARG_REQUIREMENTS = "RequirementsFragment:ARG_REQUIREMENTS"
        private const val ARG_SCOPE = "RequirementsFragment:ARG_SCOPE"
    }
}
