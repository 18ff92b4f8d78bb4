/*
 * Hosts the activation flow. The user first goes through a requirements screen, and only after
 * that is the view model started. onCreate subscribes to the view model's state and hands each
 * update to setState. It then registers a listener for the requirements result and navigates to
 * the requirements fragment.
 */
package com.zalsavel.android.qrc.venmo.ui.activation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.qrc.ui.activation.ActivationActivityResources
import com.zalsavel.android.qrc.ui.activation.ActivationFragment
import com.zalsavel.android.qrc.ui.activation.QrcActivationActivity
import com.zalsavel.android.qrc.ui.activation.QrcActivationState
import com.zalsavel.android.qrc.venmo.sdk.R
import com.zalsavel.android.sdk.core.requirements.Requirement
import com.zalsavel.android.sdk.core.requirements.RequirementsFragment

/**
 * Top-level value created once, so every activity instance shares it.
 */
private val venmoQrcActivationResources = ActivationActivityResources(R.string.venmo_qrc_payment_method_name)

open class VenmoQrcActivationActivity : QrcActivationActivity() {

    companion object {
        fun newIntent(
            context: Context
        ): Intent = Intent(context, VenmoQrcActivationActivity::class.java)
    }

    override val activityResources: ActivationActivityResources = venmoQrcActivationResources
    // The viewModels delegate creates this lazily on first access using the given factory, and it
    // survives configuration changes.
    private val viewModel: VenmoQrcActivationViewModel by viewModels { VenmoQrcActivationViewModel.Factory() }

    override fun onCreateActivationFragment(): ActivationFragment {
        return VenmoQrcActivationFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // observer is a property initializer, so it is already set at construction time, before
        // onCreate runs, even though it is declared further down.
        viewModel.state.observe(this, observer)
        onPublicBuildStart()
    }

    private fun onPublicBuildStart() {
        // The listener is bound to this activity as lifecycle owner, so results reach it only
        // while the activity is at least started.
        supportFragmentManager.setFragmentResultListener(
            "RequirementsFragment:RESULT_TAG",
            this,
            FragmentResultListener { _, result ->
                // 1 means all requirements are fulfilled; anything else closes the screen
                if (result.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0) == 1) {
                    viewModel.onStart()
                } else {
                    finish()
                }
            }
        )
        navigateTo(
            RequirementsFragment.Builder()
                .requirement(Requirement.Authentication)
                .requirement(Requirement.FineLocationPermission)
                .requirement(Requirement.LocationEnabled)
                .scope(Scope.Payment)
                .build()
        )
    }

    // Starts the view model straight away, skipping the requirements step.
    private fun onInternalBuildStart() {
        viewModel.onStart()
    }

    // Passes each state change straight to the base activity.
    private val observer = Observer<QrcActivationState> {
        setState(it)
    }
}
