/*
 * Runs the PayPal QR-code payment screen. On creation it observes the view model's payment state,
 * then shows a requirements fragment, and it starts the view model only once that fragment reports
 * success. A failed or refused requirements step goes to onExit, which hands control back to the
 * view model. Payment outcomes from the base flow become PayPalQrcPaymentResult parcelables.
 * IntentBuilder assembles the launch intent, and the companion reads the result back out of the
 * returned intent.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.viewModels
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.paypal.ui.PayPalQrcType
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.ui.payment.PaymentActivity
import com.zalsavel.android.qrc.ui.payment.PaymentFragment
import com.zalsavel.android.qrc.ui.payment.QrcPaymentResult
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState
import com.zalsavel.android.sdk.core.requirements.Requirement
import com.zalsavel.android.sdk.core.requirements.RequirementsFragment

/** Activity that displays the payment flow */
class PayPalQrcPaymentActivity : PaymentActivity() {

    /**
     * Created lazily on first access, which is the observe call in onCreate; the factory takes
     * applicationContext plus the checkoutId, checkout and reference values this activity holds.
     */
    private val viewModel: PayPalQrcPaymentViewModel by viewModels {
        PayPalQrcPaymentViewModel.Factory(applicationContext, checkoutId, checkout, reference)
    }

    /**
     * Passes every emitted state unchanged to setState.
     */
    private val observer = Observer<QrcPaymentState> {
        setState(it)
    }

    /**
     * Call after requirements are satisfied
     */
    private fun onInternalBuildStart(){
        viewModel.onStart()
    }

    /**
     * Starts the requirements checks through the requirements fragment
     */
    private fun onPublicBuildStart(){
        // The listener is registered before the fragment is shown, so a result cannot arrive with
        // nobody listening. A code of 1 starts the payment; any other code exits, including the
        // default 0 used when the extra is absent.
        supportFragmentManager.setFragmentResultListener(
            "RequirementsFragment:RESULT_TAG", this,
            FragmentResultListener { _, bundle ->
                when (bundle.getInt("RequirementsFragment:RESULT_EXTRA_CODE", 0)) {
                    1 -> onInternalBuildStart()
                    else -> onExit()
                }
            })

        navigateTo(
            RequirementsFragment.Builder()
                .requirement(Requirement.Authentication)
                .requirement(Requirement.FineLocationPermission)
                .requirement(Requirement.LocationEnabled)
                .scope(Scope.Payment)
                .build()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing before the requirements check begins means any state emitted as soon as
        // onStart runs already reaches setState.
        viewModel.state.observe(this, observer)
        onPublicBuildStart()
    }

    override fun onCreatePaymentFragment(): PaymentFragment = PayPalQrcPaymentFragment()

    override fun onCreateResultCancelled(): Parcelable = PayPalQrcPaymentResult.Canceled()

    /**
     * A null reference is passed on as an empty string.
     */
    override fun onCreateResultCompleted(payment: QrcPayment): Parcelable = PayPalQrcPaymentResult.Completed(payment.toPayPalQrcPayment(reference = reference.orEmpty()))

    /**
     * Both cancellation reasons are reported as Canceled rather than Failed; every other reason is
     * converted into a PayPal failure reason.
     */
    override fun onCreateResultFailed(failureReason: QrcTransactionFailureReason): Parcelable = when (failureReason) {
        QrcTransactionFailureReason.CancelledByBuyer -> PayPalQrcPaymentResult.Canceled()
        QrcTransactionFailureReason.CancelledByMerchant -> PayPalQrcPaymentResult.Canceled()
        else -> PayPalQrcPaymentResult.Failed(failureReason.toPayPalQrcPaymentFailureReason())
    }

    override fun onExit() {
        viewModel.onBackPressed()
    }

    class IntentBuilder(private val context: Context) {

        private val decorator = IntentDecorator()
        private var amount: Long? = null
        private var reference: String? = null
        private var checkout: QrcCheckout? = null
        private var appearance: PayPalQrcType = PayPalQrcType.PayPal

        /**
         * For example, 2500 becomes a checkout with one product named Total Amount, unit price
         * 2500 and quantity 1.0, and a total amount of 2500.
         */
        private fun Long.toQrcCheckout() = QrcCheckout.builder()
            .addProduct(QrcCheckout.Product.builder()
                .name("Total Amount")
                .unitPrice(this)
                .quantity(1.0)
                .build())
            .amount(this)
            .build()

        /** The amount paid by the buyer in minor currency unit, e.g. 10000 € cents, 10000 $ cents, 10000 JPY (no minor currency) */
        fun amount(amount: Long): IntentBuilder {
            this.amount = amount
            return this
        }

        /** Additional information attached to the QrcPayment, max 128 chars */
        fun reference(reference: String): IntentBuilder {
            // A reference of exactly the limit is accepted; one character more throws here, before
            // build is ever called.
            if(reference.length > PaymentActivity.REFERENCE_MAX_CHAR_SIZE) {
                throw IllegalArgumentException("Reference should be up to 128 chars long")
            }
            this.reference = reference
            return this
        }

        /** Configures the appearance of the QrC. */
        fun appearance(type: PayPalQrcType): IntentBuilder {
            this.appearance = type
            return this
        }

        /**
         * Fields are copied to locals so the null checks smart-cast them. Amount is checked before
         * reference, so a builder missing both fails with the amount message. Any appearance other
         * than PayPal launches VenmoPayPalQrcPaymentActivity instead of this class.
         */
        fun build(): Intent {
            val activityContext = this.context
            val amount = this.amount
            val reference = this.reference
            val checkout = this.checkout

            if(amount == null){
                throw IllegalArgumentException("Amount is mandatory")
            }
            decorator.checkout(amount.toQrcCheckout())

            if(reference == null){
                throw IllegalArgumentException("Reference is mandatory")
            }
            decorator.reference(reference)

            if(checkout != null){
                decorator.checkout(checkout)
            }

            val activityClass = when (appearance) {
                PayPalQrcType.PayPal -> PayPalQrcPaymentActivity::class.java
                else -> VenmoPayPalQrcPaymentActivity::class.java
            }

            val intent = Intent(activityContext, activityClass)
            return decorator.decorate(intent)
        }
    }


    companion object {

        @JvmStatic
        val RESULT_EXTRA_REQUEST = "RESULT_EXTRA_REQUEST"

        /**
         * Key under which fromIntent looks for the result parcelable.
         */
        @JvmStatic
        val RESULT_EXTRA_PAYLOAD = "KEY_PAYMENT_RESULT"

        /** Extracts the [PayPalQrcPaymentResult] from the result [Intent] */
        @JvmStatic
        fun fromIntent(intent: Intent): PayPalQrcPaymentResult {
            // The extras class loader is set so the result classes can be unparcelled; an intent
            // without the extra throws rather than returning null.
            intent.setExtrasClassLoader(QrcPaymentResult::class.java.classLoader)
            return intent.getParcelableExtra(RESULT_EXTRA_PAYLOAD)
                ?: throw IllegalArgumentException("Intent has no result")
        }
    }
}
