/*
 * Base activity that hosts the payment flow and turns payment states into navigation and a result
 * intent for its caller. Callers build the launch intent with IntentDecorator, which stores the
 * checkout, an optional reference and a new checkout id; the checkout, reference and checkoutId
 * properties read them back. setState shows the subclass's payment fragment for any active state.
 * For Completed and Failed it replaces the result with a new one, and it finishes on Completed, on
 * Invalid, and on Failed when the state asks for it. A Cancelled result is set in onCreate, so a
 * caller always receives a payload. Subclasses may wrap each result in their own Parcelable while
 * the QRC result is always stored too.
 */
package com.zalsavel.android.qrc.ui.payment

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.util.UUIDFactory
import java.util.UUID

abstract class PaymentActivity : AppCompatActivity() {

    companion object {

        const val REFERENCE_MAX_CHAR_SIZE = 128

        /**
         * Extra names that IntentDecorator writes and the checkout, reference and checkoutId
         * properties read.
         */
        const val KEY_QRC_CHECKOUT = "KEY_QRC_CHECKOUT"
        const val KEY_QRC_REFERENCE_ID = "KEY_QRC_REFERENCE_ID"
        const val KEY_QRC_CHECKOUT_ID = "KEY_QRC_CHECKOUT_ID"

        /**
         * Key to use with the payment activity to fetch the result from the returned intent.
         */
        const val RESULT_EXTRA_PAYLOAD = "KEY_PAYMENT_RESULT"

        /**
         * Key to use with the payment activity to fetch the result type from the returned intent.
         */
        const val RESULT_EXTRA_PAYLOAD_QRC = "RESULT_EXTRA_PAYLOAD_QRC"

        /**
         * Holds the launching intent's extras, so the caller can match a result to its request.
         */
        const val RESULT_EXTRA_REQUEST = "RESULT_EXTRA_REQUEST"
    }

    /**
     * Class name of the last fragment shown, used by navigateTo to avoid replacing a fragment with
     * another of the same class.
     */
    private var lastFragmentTag: String? = null

    /**
     * Builder for the launch intent: set checkout and reference, then call decorate.
     */
    class IntentDecorator {

        private var checkout: QrcCheckout? = null
        private var reference: String? = null

        fun checkout(checkout: QrcCheckout) = apply {
            this.checkout = checkout
        }

        fun reference(reference: String?) = apply {
            this.reference = reference
        }

        /**
         * Each call stores a new checkout id, so decorating two intents gives two different ids.
         * If checkout was never set, null is stored and the checkout property will later throw.
         */
        fun decorate(intent: Intent): Intent {

            with(intent) {
                putExtra(KEY_QRC_CHECKOUT, checkout)
                putExtra(KEY_QRC_REFERENCE_ID, reference)
                putExtra(KEY_QRC_CHECKOUT_ID, UUIDFactory.createUUID1())
            }

            return intent
        }
    }

    /**
     * Called on every active state, but navigateTo keeps only the first fragment of a given class.
     */
    abstract fun onCreatePaymentFragment(): PaymentFragment

    abstract fun onExit()

    open fun onCreateResultCompleted(payment: QrcPayment): Parcelable = QrcPaymentResult.Completed(payment)

    open fun onCreateResultCancelled(): Parcelable = QrcPaymentResult.Cancelled()

    open fun onCreateResultFailed(reason: QrcTransactionFailureReason): Parcelable =
        QrcPaymentResult.Failed()

    /**
     * Navigates to a fragment, unless a fragment of the same class was the last one navigated to.
     *
     * @param fragment The [Fragment] to replace the currently visible fragment.
     */
    fun navigateTo(fragment: Fragment) {
        // If Scanned follows Starting and both produce the same fragment class, the second call
        // returns here without a transaction.
        val tag = fragment.javaClass.name
        if (lastFragmentTag == tag) return
        lastFragmentTag = tag
        // Runs synchronously and is allowed after state is saved, so state changes that arrive
        // late still navigate instead of throwing.
        supportFragmentManager
            .beginTransaction()
            .replace(android.R.id.content, fragment)
            .commitNowAllowingStateLoss()
    }

    override fun onBackPressed() {
        // Without back stack entries, back press is left to the subclass's onExit, which decides
        // how to leave.
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else onExit()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Default result, so closing before any final state returns Cancelled with RESULT_OK.
        prepareResult(onCreateResultCancelled(), QrcPaymentResult.Cancelled())

        if (resources.getBoolean(R.bool.payment_is_portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Needed so the QrcCheckout parcelable can be unmarshalled when the checkout property
        // reads it.
        intent?.setExtrasClassLoader(QrcCheckout::class.java.classLoader)

        // Only the topmost fragment with a view stays visible to accessibility services.
        supportFragmentManager.addOnBackStackChangedListener {
            // Walks fragments from newest to oldest, carrying a flag that is true until the first
            // fragment with a view. For example, with fragments A, B and C where C has no view: C
            // passes the flag on, B becomes AUTO, and A hides its whole subtree.
            supportFragmentManager
                .fragments
                .reversed()
                .fold(true) { isTopFocused, fragment ->
                    val view = fragment.view
                    if (view != null) {
                        view.importantForAccessibility =
                            if (isTopFocused) {
                                View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                            } else {
                                View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                            }

                        false
                    } else {
                        isTopFocused
                    }
                }
        }
    }

    /**
     * Starting, Scanned, Authorizing and InProgress all lead to the same payment fragment;
     * navigateTo makes the repeats do nothing.
     */
    fun setState(state: QrcPaymentState?) {
        when (state) {
            is QrcPaymentState.Starting,
            is QrcPaymentState.Scanned,
            is QrcPaymentState.Authorizing,
            is QrcPaymentState.InProgress -> onStarting()
            is QrcPaymentState.Failed -> onFailed(state)
            is QrcPaymentState.Completed -> onCompleted(state)
            is QrcPaymentState.Invalid -> onInvalid()
            else -> if (state is QrcPaymentState.Initial) Unit
        }
    }

    private fun onStarting() {
        val fragment = onCreatePaymentFragment()
        navigateTo(fragment)
    }

    private fun onCompleted(state: QrcPaymentState.Completed) {
        // The result is replaced before finish so the caller receives the completed payment.
        prepareResult(onCreateResultCompleted(state.payment), QrcPaymentResult.Completed(state.payment))
        finish()
    }

    private fun onFailed(state: QrcPaymentState.Failed) {
        prepareResult(onCreateResultFailed(state.reason), QrcPaymentResult.Failed())
        // When finish is false the activity stays open, but the Failed result is already set and
        // is returned if it closes later.
        if (state.finish) finish()
    }

    /**
     * Finishes with whichever result was set last: Cancelled by default, or Failed after an
     * earlier failure.
     */
    private fun onInvalid() = finish()

    /**
     * Each call replaces the whole result intent. RESULT_OK is used for every outcome, so the
     * caller must read the payload to tell them apart.
     */
    private fun prepareResult(result: Parcelable, qrcResult: QrcPaymentResult) {
        val intent = Intent()
        intent.putExtra(RESULT_EXTRA_PAYLOAD, result)
        intent.putExtra(RESULT_EXTRA_PAYLOAD_QRC, qrcResult)
        intent.putExtra(RESULT_EXTRA_REQUEST, getIntent().extras)
        setResult(RESULT_OK, intent)
    }

    /**
     * Throws IllegalArgumentException when the launch intent lacks a checkout, including one
     * stored as null.
     */
    val checkout: QrcCheckout
        get() = intent.getParcelableExtra<QrcCheckout>(KEY_QRC_CHECKOUT)
            ?: throw IllegalArgumentException("This field is mandatory")

    val reference: String?
        get() = intent.getStringExtra(KEY_QRC_REFERENCE_ID)

    /**
     * Throws IllegalArgumentException when the id is missing or is not a UUID.
     */
    val checkoutId: UUID
        get() = intent.getSerializableExtra(KEY_QRC_CHECKOUT_ID) as? UUID
            ?: throw IllegalArgumentException("This field is mandatory")
}
