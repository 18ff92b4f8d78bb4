/*
 * Runs the Venmo QR payment flow as an activity. On creation it first shows a requirements screen
 * for authentication, fine location permission, enabled location services and the payment scope.
 * The result of that screen either starts the payment in the view model or exits. From then on
 * every state the view model emits goes to the base class's setState, which presumably switches
 * the displayed fragment. The fragments share this activity's view model instance. IntentBuilder
 * creates an explicit intent for this activity carrying the checkout.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.ui.payment.PaymentActivity
import com.zalsavel.android.qrc.ui.payment.PaymentFragment
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState
import com.zalsavel.android.sdk.core.requirements.Requirement
import com.zalsavel.android.sdk.core.requirements.RequirementsFragment

open class VenmoQrcPaymentActivity : PaymentActivity() {

    /**
     * Exiting, both from the base class and from a failed requirements check, goes through the
     * view model's back handling and not straight to finish.
     */
    override fun onExit() {
        viewModel.onBackPressed()
    }

    /**
     * The view model is created lazily, on its first access in onCreate after super.onCreate, so
     * checkoutId, checkout and reference must already be readable from the base class at that
     * point.
     */
    private val viewModel: VenmoQrcPaymentViewModel by viewModels {
        VenmoQrcPaymentViewModel.Factory(applicationContext, checkoutId, checkout, reference)
    }

    private val observer = Observer<QrcPaymentState> {
        setState(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.state.observe(this, observer)
        // The payment does not start yet, since viewModel.onStart runs only once the requirements
        // screen reports success.
        onPublicBuildStart()
    }

    private fun onInternalBuildStart() {
        viewModel.onStart()
    }

    private fun onPublicBuildStart() {
        // A result code of 1 starts the payment. Any other value, including a missing key, which
        // defaults to 0, exits the flow.
        supportFragmentManager.setFragmentResultListener("RequirementsFragment:RESULT_TAG", this, FragmentResultListener { _, result ->
            if (result.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0) == 1) {
                onInternalBuildStart()
            } else {
                onExit()
            }
        })
        // The requirements screen is built with three requirements and the Payment scope, then
        // shown through the base class's navigation.
        val requirements = RequirementsFragment.Builder()
            .requirement(Requirement.Authentication)
            .requirement(Requirement.FineLocationPermission)
            .requirement(Requirement.LocationEnabled)
            .scope(Scope.Payment)
            .build()
        navigateTo(requirements)
    }

    /**
     * Supplies the Venmo payment fragment whenever the base class asks for one.
     */
    override fun onCreatePaymentFragment(): PaymentFragment = VenmoQrcPaymentFragment()

    /**
     * Builds the launch intent: call checkout first, then build, which returns an intent that the
     * base class's decorator has filled in.
     */
    class IntentBuilder(
        private val context: Context
    ) {
        private val decorator: PaymentActivity.IntentDecorator =
            PaymentActivity.IntentDecorator()

        fun checkout(checkout: QrcCheckout): IntentBuilder {
            decorator.checkout(checkout)
            return this
        }

        fun build(): Intent {
            // The target is fixed to VenmoQrcPaymentActivity, so this builder never launches a
            // subclass of this open class.
            val intent = Intent(context, VenmoQrcPaymentActivity::class.java)
            return decorator.decorate(intent)
        }
    }

}
