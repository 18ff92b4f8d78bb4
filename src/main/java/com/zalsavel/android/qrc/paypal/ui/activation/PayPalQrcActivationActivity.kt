/*
 * Runs PayPal QR code activation. On create it subscribes to the view model's state and passes
 * each state to setState. It then shows a RequirementsFragment that checks authentication, fine
 * location permission and enabled location under the payment scope. Only a success result from
 * that fragment starts the view model; any other result closes the activity. IntentBuilder picks
 * this activity or the Venmo one.
 */
package com.zalsavel.android.qrc.paypal.ui.activation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.qrc.paypal.ui.PayPalQrcType
import com.zalsavel.android.qrc.ui.activation.ActivationActivityResources
import com.zalsavel.android.qrc.ui.activation.ActivationFragment
import com.zalsavel.android.qrc.ui.activation.QrcActivationActivity
import com.zalsavel.android.qrc.ui.activation.QrcActivationState
import com.zalsavel.android.qrc.venmo.ui.activation.VenmoQrcActivationActivity
import com.zalsavel.android.sdk.core.R
import com.zalsavel.android.sdk.core.requirements.Requirement
import com.zalsavel.android.sdk.core.requirements.RequirementsFragment

class PayPalQrcActivationActivity : QrcActivationActivity() {
    /**
     * Created lazily through the Factory and scoped to this activity by viewModels, so it outlives
     * configuration changes.
     */
    private val viewModel: PayPalQrcActivationViewModel by viewModels { PayPalQrcActivationViewModel.Factory() }

    override val activityResources: ActivationActivityResources = payPalQrcActivationResources

    override fun onCreateActivationFragment(): ActivationFragment = PayPalQrcActivationFragment()

    private val observer: Observer<QrcActivationState> = Observer { state ->
        setState(state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(com.zalsavel.android.sdk.core.R.style.AppTheme_FloatingStyle_Light)

        // Bound to this activity's lifecycle, so states arrive only while it is started and the
        // observer is dropped on destroy.
        viewModel.state.observe(this, observer)

        onPublicBuildStart()
    }

    private fun onInternalBuildStart() {
        viewModel.onStart()
    }

    private fun onPublicBuildStart() {
        // Registered before the fragment is shown so its result is caught. Code 1 counts as all
        // requirements met; any other code finishes the activity, including a missing key, since
        // getInt then returns 0.
        supportFragmentManager.setFragmentResultListener("RequirementsFragment:RESULT_TAG", this) { _, result ->
            if (result.getInt("RequirementsFragment:RESULT_EXTRA_CODE") == 1) {
                viewModel.onStart()
            } else {
                finish()
            }
        }

        val fragment = RequirementsFragment.Builder()
            .requirement(Requirement.Authentication)
            .requirement(Requirement.FineLocationPermission)
            .requirement(Requirement.LocationEnabled)
            .scope(Scope.Payment)
            .build()

        navigateTo(fragment)
    }

    class IntentBuilder(private val context: Context) {
        /**
         * Defaults to PayPal, so build() without appearance() targets this activity.
         */
        private var appearance: PayPalQrcType = PayPalQrcType.PayPal

        fun appearance(appearance: PayPalQrcType): IntentBuilder = apply {
            this.appearance = appearance
        }

        fun build(): Intent {
            // The when covers every PayPalQrcType value, so adding a new type will not compile
            // until it gets a branch.
            val activityClass = when (appearance) {
                PayPalQrcType.PayPal -> PayPalQrcActivationActivity::class.java
                PayPalQrcType.Venmo -> VenmoQrcActivationActivity::class.java
            }

            return Intent(context, activityClass)
        }
    }
}
