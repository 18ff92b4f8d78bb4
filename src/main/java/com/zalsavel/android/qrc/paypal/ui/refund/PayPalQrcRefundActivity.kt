package com.zalsavel.android.qrc.paypal.ui.refund

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.qrc.paypal.refund.toPayPalQrcRefundFailureReason
import com.zalsavel.android.qrc.paypal.ui.refund.PayPalQrcRefundResult.Canceled
import com.zalsavel.android.qrc.paypal.ui.refund.PayPalQrcRefundResult.Completed
import com.zalsavel.android.qrc.refund.RefundType
import com.zalsavel.android.qrc.ui.payment.QrcPaymentResult
import com.zalsavel.android.qrc.ui.refund.QrcRefundLoadingFragment
import com.zalsavel.android.qrc.ui.refund.QrcRefundViewModel
import com.zalsavel.android.qrc.ui.refund.QrcRefundViewModel.State.Failed
import com.zalsavel.android.qrc.ui.refund.QrcRefundViewModel.State.Initial
import com.zalsavel.android.qrc.ui.refund.QrcRefundViewModel.State.Invalid
import com.zalsavel.android.qrc.ui.refund.QrcRefundViewModel.State.Loading
import com.zalsavel.android.qrc.ui.refund.QrcRefundViewModel.State.Ready
import com.zalsavel.android.qrc.ui.refund.QrcRefundViewModel.State.Refunding
import com.zalsavel.android.qrc.ui.refund.QrcRefundViewModel.State.Success
import com.zalsavel.android.qrc.util.UUIDFactory
import com.zalsavel.android.sdk.core.requirements.Requirement
import com.zalsavel.android.sdk.core.requirements.RequirementsFragment

import java.util.UUID

/**
 * Activity used to run the PayPal QR Code refund flow
 *
 * To launch it use the [IntentBuilder].
 *
 * To retrieve the [PayPalQrcRefundResult] represented by  [fromIntent] in the
 * [AppCompatActivity.onActivityResult] passing the [AppCompatActivity.RESULT_OK] and the received
 * [Intent] as arguments.
 */
class PayPalQrcRefundActivity : AppCompatActivity() {

    private val viewModel by viewModels<PayPalQrcRefundViewModel> {
        PayPalQrcRefundViewModel.Factory(
            this@PayPalQrcRefundActivity,
            getCheckoutId(),
            getRefundType(),
            getPaymentReference(),
            getRefundReference()
        )
    }

    private var fragmentTag: String? = null

    /**
     * Builder exposing all the possible configurations
     */
    class IntentBuilder(private val context: Context) {

        private var amount: Long? = null
        private var paymentReference: String? = null
        private var refundReference: String? = null

        /**
         * Defines the refund reference
         * @param reference the ID of the reference for the refund
         */
        fun reference(reference: String) = apply { this.refundReference = reference }

        /**
         * Defines the payment to refund
         * @param reference the ID of the payment reference to refund
         */
        fun paymentReference(reference: String) = apply { this.paymentReference = reference }

        /**
         * Defines the amount
         * @param amount the amount to refund
         */
        fun amount(amount: Long) = apply { this.amount = amount }

        fun build(): Intent {
            requireNotNull(paymentReference) { "paymentReference is mandatory" }
            requireNotNull(refundReference) { "Reference is mandatory" }

            return Intent(context, PayPalQrcRefundActivity::class.java).apply {
                // A null amount is stored as a null extra, so getLongExtra falls back to its
                // default and the refund becomes Full.
                putExtra(KEY_QRC_AMOUNT, amount)
                putExtra(KEY_QRC_PAYMENT_REFERENCE_ID, paymentReference!!)
                putExtra(KEY_QRC_REFUND_REFERENCE_ID, refundReference)
                putExtra(KEY_QRC_CHECKOUT_ID, UUIDFactory.createUUID1())
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setup default values
        prepareResult(Canceled())

        viewModel.state.observe(this, observer)
        onPublicBuildStart()
    }

    /**
     * We consider [onPublicBuildStart] the default builds entry point. So the start will be
     * controlled by callbacks from the [RequirementsFragment]. This will trigger the navigation
     * back to these activity only once the user has all the requirements met.
     */
    private fun onPublicBuildStart() {
        // let's observe updated requirement fragment
        supportFragmentManager.setFragmentResultListener("RequirementsFragment:RESULT_TAG", this@PayPalQrcRefundActivity) { _, bundle ->
            // start only once all the requirements are met
            when (bundle.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0)) {
                // Only result code 1 starts the refund; any other code, including a missing one
                // read as 0, is treated as a back press.
                1 -> viewModel.onStart()
                else -> viewModel.onBackPressed()
            }
        }

        // let's ask the user to meet the requirements
        navigateTo(
            RequirementsFragment.Builder()
                .requirement(Requirement.Authentication) // first time may not be authenticated
                .requirement(Requirement.FineLocationPermission) // first time may not be granted
                .requirement(Requirement.LocationEnabled) // first time may not be not enabled
                .scope(Scope.Payment)
                .build()
        )
    }

    /**
     * We consider [onInternalBuildStart] the internal builds entry point. So the start will be
     * direct and we will take the responsibility of granting the user meets all the requirements.
     */
    @Suppress("UNUSED")
    private fun onInternalBuildStart() {
        // notify we are ready on start
        viewModel.onStart()
    }

    /**
     * Consumes [QrcRefundViewModel.State] instances and act acordately. This may invoke
     * multiple actions like changing the fragment or even finishing the activity
     */
    private fun setState(state: QrcRefundViewModel.State) {
        when (state) {
            // no action is required
            is Initial -> {
            }
            // let's show we are loading
            is Loading -> navigateTo(QrcRefundLoadingFragment())
            // let's ask user for info
            is Ready -> navigateTo(PayPalQrcRefundFragment())
            // let's show we are refunding
            is Refunding -> navigateTo(QrcRefundLoadingFragment())
            // let's inform the partners and finish
            is Success -> onSuccess(state)
            is Failed -> onFailed(state)
            // this is an unexpected state => let's close
            is Invalid -> finish()
            else -> {}
        }
    }

    /**
     * Replaces the current element from [android.R.id.content] with this [Fragment]
     *
     * @param fragment the fragment to add
     */
    private fun navigateTo(fragment: Fragment) {
        // Navigation is skipped when a fragment of the same class is shown, so Loading followed by
        // Refunding keeps one loading fragment instead of replacing it.
        if (fragmentTag == fragment::class.java.simpleName) {
            return
        }

        // The tag is only updated after the commit runs; committing now while allowing state loss
        // lets state changes that arrive after state is saved still swap fragments.
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment)
            .runOnCommit { fragmentTag = fragment::class.java.simpleName }
            .commitNowAllowingStateLoss()
    }

    /**
     * Notifies the partner application the refund has succeeded
     */
    private fun onSuccess(success: Success) {
        prepareResult(Completed(success.info.toPayPalQrcRefund()))
        finish()
    }

    /**
     * Notifies the partner application the refund has failed
     */
    private fun onFailed(failed: Failed) {
        prepareResult(PayPalQrcRefundResult.Failed(failed.reason.toPayPalQrcRefundFailureReason()))
        finish()
    }

    /**
     * Prepares the result Intent so that when it is closed we can send the proper info back to the
     * partner app
     */
    private fun prepareResult(result: PayPalQrcRefundResult) {
        // The original request extras are echoed back so the caller can match this result to what
        // it asked for.
        val data = Intent()
        data.putExtra(RESULT_EXTRA_PAYLOAD, result)
        data.putExtra(RESULT_EXTRA_REQUEST, intent.extras)

        // RESULT_OK is used for every outcome, including cancel and failure; the actual outcome is
        // carried in the payload.
        setResult(Activity.RESULT_OK, data)
    }

    /**
     * The checkout ID is created by IntentBuilder.build, so an intent built any other way without
     * this extra fails here when the view model is first created.
     */
    private fun getCheckoutId(): UUID = (intent.getSerializableExtra(KEY_QRC_CHECKOUT_ID) as? UUID)
        ?: throw IllegalArgumentException("This field is mandatory")

    /**
     * This reads KEY_QRC_AMOUNT regardless of the name argument. Long.MIN_VALUE marks an absent
     * extra, so an amount of exactly Long.MIN_VALUE is treated as missing.
     */
    private fun Intent.getLongOrNull(name: String) =
        getLongExtra(KEY_QRC_AMOUNT, Long.MIN_VALUE).takeIf { it != Long.MIN_VALUE }

    private fun getPaymentReference(): String =
        intent.getStringExtra(KEY_QRC_PAYMENT_REFERENCE_ID) ?: throw IllegalArgumentException("This field is mandatory")

    private fun getRefundReference(): String =
        intent.getStringExtra(KEY_QRC_REFUND_REFERENCE_ID) ?: throw IllegalArgumentException("This field is mandatory")

    /**
     * No amount extra means a full refund; any amount, for example 500, gives
     * RefundType.Partial(500).
     */
    private fun getRefundType(): RefundType {
        return intent.getLongOrNull(KEY_QRC_AMOUNT)?.let { RefundType.Partial(it) }
            ?: RefundType.Full
    }

    /**
     * Declared after the by viewModels delegate but set up in the constructor, before onCreate
     * subscribes it.
     */
    private val observer = Observer<QrcRefundViewModel.State> {
        setState(it)
    }

    companion object {
        const val KEY_QRC_AMOUNT = "KEY_QRC_AMOUNT"
        const val KEY_QRC_PAYMENT_REFERENCE_ID = "KEY_QRC_PAYMENT_REFERENCE_ID"
        const val KEY_QRC_REFUND_REFERENCE_ID = "KEY_QRC_REFUND_REFERENCE_ID"
        const val KEY_QRC_CHECKOUT_ID = "KEY_QRC_CHECKOUT_ID"

        @JvmStatic
        val RESULT_EXTRA_PAYLOAD = "RESULT_EXTRA_PAYLOAD"

        @JvmStatic
        val RESULT_EXTRA_REQUEST = "RESULT_EXTRA_REQUEST"

        /**
         * Extracts the [PayPalQrcRefundResult] represented represented by an [Intent]
         * received in [AppCompatActivity.onActivityResult].
         *
         * This method should only be called with an [Intent] that is representing a valid PayPal
         * QR Code refund was performed.
         *
         * @param intent Intent to extract the information from
         */
        @JvmStatic
        fun fromIntent(intent: Intent): PayPalQrcRefundResult {
            // The class loader must be set before reading the parcelable, or the result classes
            // may not be found when unmarshalling.
            intent.setExtrasClassLoader(QrcPaymentResult::class.java.classLoader)
            // Throws when the intent carries no payload, for example an intent not produced by
            // this activity.
            return requireNotNull(intent.getParcelableExtra<PayPalQrcRefundResult>(RESULT_EXTRA_PAYLOAD)) {
                "Intent has no result"
            }
        }
    }
}
