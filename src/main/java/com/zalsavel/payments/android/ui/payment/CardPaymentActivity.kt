/*
 * Runs a card payment screen that turns view-model state into a sequence of full-screen fragments
 * and returns the outcome to the caller. The request extras are read through the `amount`,
 * `reference` and `features` getters, and `onStart` sends them to the view model. The transaction
 * state LiveData drives `navigate`, which maps each state to a fragment class and swaps it in with
 * animations picked by the two transition functions. A second LiveData controls the
 * cancel-confirmation dialog. `prepareResult` sets the result. It is seeded as canceled in
 * `onCreate` and overwritten when the payment completes or fails. `IntentBuilder` validates the
 * inputs and packs them into the extras this activity reads.
 */
package com.zalsavel.payments.android.ui.payment

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.models.payment.PaymentViewModel.State
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter.Event
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.payment.CardPaymentViewModel.ViewIntent
import com.zalsavel.payments.android.ui.util.show

/**
 * Open so a subclass can override the theme, the transitions and the state-to-fragment mapping.
 * The container view `R.id.container` in `payment_activity` always holds at most one
 * `PaymentFragment`.
 */
open class CardPaymentActivity : AppCompatActivity() {

    /**
     * Pairs a fragment class with a factory. The class acts as the identity that `navigateTo`
     * compares against `lastTag` and that picks transitions. The factory delays creating the
     * fragment until navigation actually goes ahead.
     */
    class FragmentContainer(
        val tag: Class<out PaymentFragment>,
        val factory: () -> PaymentFragment
    )

    companion object {
        /**
         * Intent extra keys shared by `IntentBuilder` (writer) and the getters below (readers).
         * Renaming a key on one side only makes the mandatory getters throw.
         */
        const val REQUEST_EXTRA_AMOUNT =
            "CardPaymentActivity::Request::Amount"
        const val REQUEST_EXTRA_REFERENCE =
            "CardPaymentActivity::Request::Reference"
        const val REQUEST_EXTRA_FEATURES =
            "CardPaymentActivity::Request::Features"
        /**
         * Written by `IntentBuilder.build` as a Boolean. The extra is also copied back to the
         * caller inside `RESULT_EXTRA_REQUEST`.
         */
        const val REQUEST_HAS_ALTERNATE_PAYMENT_METHODS: String =
            "CardPaymentActivity::Request::HasAlternatePaymentMethods"
        /**
         * The result intent carries the `CardPaymentResult` under `RESULT_EXTRA_PAYLOAD`. The
         * original request extras go under `RESULT_EXTRA_REQUEST`.
         */
        const val RESULT_EXTRA_PAYLOAD =
            "CardPaymentActivity::Result::Payload"
        const val RESULT_EXTRA_REQUEST =
            "CardPaymentActivity::Result::Request"
    }

    private val viewModel : CardPaymentViewModel by viewModels()
    /**
     * Class of the fragment shown last, or null before the first navigation. Each new activity
     * instance starts at null, so its first fragment always uses the enter-from-empty transition.
     */
    private var lastTag : Class<out PaymentFragment>? = null

    /**
     * Read on each access. -1 is the "missing" default of `getLongExtra`, so an explicit -1 is
     * also rejected. 0 passes. The getter is first evaluated in `onStart`, so a bad intent fails
     * there rather than in `onCreate`.
     */
    private val amount : Long get() {
        val amount = intent.getLongExtra(REQUEST_EXTRA_AMOUNT, -1)
        if (amount == -1L) {
            throw IllegalArgumentException("Mandatory argument CardPaymentActivity.REQUEST_EXTRA_AMOUNT is not provided")
        }
        return amount
    }

    /**
     * Bit set built by `IntentBuilder`. A missing extra gives 0, meaning no feature bits are set.
     */
    private val features : Long get() {
        return intent.getLongExtra(REQUEST_EXTRA_FEATURES, 0)
    }

    /**
     * Unmarshalled with the class loader set in `onCreate`, and throws if the extra is absent.
     */
    private val reference : TransactionReference get() {
        return intent.getParcelableExtra(REQUEST_EXTRA_REFERENCE)
            ?: throw IllegalArgumentException("Mandatory argument CardPaymentActivity.REQUEST_EXTRA_REFERENCE is not provided")
    }

    /**
     * Completed and Failed states end or report the payment. Every other state only moves between
     * fragments.
     */
    private val transactionStateObserver = Observer<State> { state ->
        when (state) {
            is State.Failed -> onFailed(state)
            is State.Completed -> onCompleted(state)
            else -> navigate(state)
        }
    }

    /**
     * Holds the analytics event for the most recent PIN entry state. It stays null until a
     * `PinEntrance` state arrives, so a cancel confirmed before then reports nothing.
     */
    private var clickedCancelPaymentEvent: Event.ClickedCancelPaymentInPinEntrance? = null

    /**
     * States for which `onCreateFragmentContainer` returns null cause no navigation at all.
     */
    private fun navigate(state: State) {
        if (state is State.PinEntrance) {
            clickedCancelPaymentEvent = Event.ClickedCancelPaymentInPinEntrance(state.info)
        }
        onCreateFragmentContainer(state)?.let { container ->
            navigateTo(container.tag, container.factory)
        }
    }

    /**
     * Replaces the fragment in the container. It passes arguments from the outgoing fragment to
     * the incoming one and lets both animate. The order of steps matters: the transitions and
     * arguments must be attached before the transaction commits.
     */
    private fun <F : PaymentFragment> navigateTo(tag: Class<out F>, factory: () -> F) {
        // Several states map to the same fragment class, for example three reader-connection
        // states all map to `ConnectingToReaderFragment`. Moving between them keeps the existing
        // fragment instead of recreating and re-animating it.
        if (lastTag == tag) return

        // Get the next fragment.
        val next = factory()

        // Pass on the arguments, know what is the currently ongoing fragment.
        val current = supportFragmentManager.findFragmentById(R.id.container) as? PaymentFragment
        // Both transition functions see the previous class and the new one, so the animation
        // depends on the pair, not only on the destination.
        val enter = onCreateEnterTransition(lastTag, tag)
        // Null only for the very first fragment, because there is nothing to exit then.
        val exit = lastTag?.let { onCreateExitTransition(it, tag) }

        // If current fragment exists, the new one starts its enter animation
        // after the exit animation duration.
        if (exit != null && current != null) {
            // The delay applies only when an outgoing fragment is actually animating out, so the
            // first screen appears without waiting.
            enter.startDelay = resources.getInteger(R.integer.payment_exit_animation_duration).toLong()
        }

        // Setup the animation.
        // Exit transition will be set to current fragment. This way it won't get destroyed
        // until it's done.
        next.enterTransition = enter
        current?.exitTransition = exit

        // Prepare and set arguments.
        val arguments = Bundle()
        // The outgoing fragment writes into a fresh Bundle, which becomes the incoming fragment's
        // arguments. On the first navigation the bundle stays empty.
        current?.prepareArguments(arguments)
        next.arguments = arguments

        // Notify current fragment that it is about to get detached.
        current?.onDetaching()

        // Synchronous commit, so the container holds the new fragment as soon as this returns.
        // Committing allows state loss, so it does not throw after the state has been saved.
        // Fragments are never added to the back stack; the back button is routed to the view model
        // below.
        supportFragmentManager.beginTransaction()
                .disallowAddToBackStack()
                .setReorderingAllowed(true)
                .replace(R.id.container, next)
                .commitNowAllowingStateLoss()

        // Save the fragment tag for later.
        lastTag = tag
    }

    /**
     * The default back handling is not called. Back becomes a cancel request, and the view model
     * decides whether to show the prompt, finish, or ignore it.
     */
    override fun onBackPressed() {
        viewModel.intent(ViewIntent.Cancel)
    }

    /**
     * The result is set before `finish()`, so the caller receives `Completed` instead of the
     * default canceled result.
     */
    private fun onCompleted(state: State.Completed) {
        prepareResult(CardPaymentResult.Completed(state.result))
        finish()
    }

    /**
     * The failure result is recorded first, so it holds whether the screen closes now or later
     * from the failure fragment.
     */
    private fun onFailed(state: State.Failed) {
        prepareResult(state.reason.toPaymentResult())

        // A user cancellation closes at once. Any other reason navigates to
        // `PaymentFailedFragment` through the `State.Failed` mapping.
        when (state.reason) {
            is TransactionFailureReason.CanceledByUser -> finish()
            else -> navigate(state)
        }
    }

    /**
     * The class loader and the default result are set before `super.onCreate`, so any later read
     * of the extras and any early finish both see them.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        // Set the class loader used to unmarshal the parcelable extras.
        intent?.setExtrasClassLoader(Transaction::class.java.classLoader)

        // Default result in case the activity finishes without a payment outcome.
        prepareResult(CardPaymentResult.Canceled())

        super.onCreate(savedInstanceState)
        // The theme is applied before `setContentView`, so the layout inflates with the
        // overridable theme.
        setTheme(overrideTheme())
        if (resources.getBoolean(R.bool.payment_is_portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.payment_activity)

        // Both observers are bound to this activity's lifecycle. They are initialized as
        // properties at construction, so they already exist here, even though
        // `promptStateObserver` is declared further down.
        viewModel.transactionState.observe(this, transactionStateObserver)
        viewModel.state.observe(this, promptStateObserver)
    }

    /**
     * Built lazily by `promptStateObserver` and kept only while the prompt state is visible.
     */
    private var dialog : AlertDialog? = null

    /**
     * Any state other than `Finished` or `PromptVisible` hides the prompt.
     */
    private val promptStateObserver = Observer<CardPaymentViewModel.State> { state ->
        when (state) {
            is CardPaymentViewModel.State.Finished -> finish()
            is CardPaymentViewModel.State.PromptVisible -> {
                // Repeated `PromptVisible` emissions reuse one dialog instead of stacking new
                // ones.
                if (dialog == null) {
                    dialog = AlertDialog.Builder(
                            this,
                            R.style.ZalsaVel_Theme_Dialog
                        ).cancelPaymentPrompt(
                        ::onPositiveButton,
                        ::onNegativeButton
                    ).create()
                }

                dialog?.show(this)
            }
            else -> {
                // Clearing the field means the next `PromptVisible` builds a fresh dialog.
                dialog?.dismiss()
                dialog = null
            }
        }
    }

    /**
     * Called by the cancel prompt's negative button; it asks the view model to keep the
     * transaction going.
     */
    fun onNegativeButton() {
        viewModel.intent(ViewIntent.DismissTransactionCancel)
    }

    /**
     * Called by the prompt's positive button. Analytics is reported before the confirm intent, so
     * the event is sent even if the confirmation finishes the activity.
     */
    fun onPositiveButton() {
        // Reported when the user confirms the cancellation
        reportClickedCancelPaymentInPinEntrance()
        viewModel.intent(ViewIntent.ConfirmTransactionCancel)
    }

    /**
     * Each call replaces the previous result, so the last call before `finish()` wins. Echoing
     * `intent.extras` lets the caller match a result to its request.
     */
    private fun prepareResult(result: CardPaymentResult) {
        val data = Intent()
        data.putExtra(RESULT_EXTRA_REQUEST, intent.extras)
        data.putExtra(RESULT_EXTRA_PAYLOAD, result)
        // `RESULT_OK` is used for every outcome, including cancel and failure. The caller must
        // inspect the payload to tell them apart.
        setResult(RESULT_OK, data)
    }

    /**
     * Does nothing until a `PinEntrance` state has set the event.
     */
    private fun reportClickedCancelPaymentInPinEntrance() {
        clickedCancelPaymentEvent?.also {
            InternalDependencyHolder.getInstance().analyticsReporter.report(it)
        }
    }

    /**
     * Detaches only the transaction-state observer, and only after the superclass has handled
     * destroy.
     */
    public override fun onDestroy() {
        super.onDestroy()
        viewModel.transactionState.removeObservers(this)
    }

    /**
     * Sent on every start, including a return from the background, so the view model may receive
     * `Start` more than once per activity instance.
     */
    public override fun onStart() {
        super.onStart()
        viewModel.intent(PaymentViewModel.ViewIntent.Start(amount, reference, features))
    }

    /**
     * Paired with the `Start` sent in `onStart`, each time the activity stops being visible.
     */
    public override fun onStop() {
        super.onStop()
        viewModel.intent(PaymentViewModel.ViewIntent.Stop)
    }

    /**
     * Applied in `onCreate` right after `super.onCreate`. Subclasses return their own style
     * resource.
     */
    open fun overrideTheme(): Int {
        return R.style.AppTheme_CardPayment
    }

    /**
     * The first matching branch wins, and the branches are checked by destination first and then
     * by source. For example, moving from `TippingFragment` to `ConnectingToReaderFragment`
     * inflates `payment_reconnect_enter_from_tipping`. Any pair not listed falls back to
     * `payment_default_enter`.
     */
    open fun onCreateEnterTransition(from: Class<out PaymentFragment>?, to: Class<out PaymentFragment>): Transition = TransitionInflater.from(this).inflateTransition(when {
        // Checked first, so the first fragment of a session uses this transition whatever its
        // class.
        from == null -> R.transition.payment_enter_from_empty
        to == RationaleFragment::class.java -> R.transition.payment_rationale_enter
        to == ConnectingToReaderFragment::class.java -> when {
            from == RationaleFragment::class.java -> R.transition.payment_reconnect_enter
            from == PowerOnReaderFragment::class.java -> R.transition.payment_reconnect_enter
            from == UpdatingReaderFragment::class.java -> R.transition.payment_reconnect_enter_full_screen
            from == ConnectReaderFragment::class.java -> R.transition.payment_reconnect_enter_from_connect_reader
            from == TippingFragment::class.java -> R.transition.payment_reconnect_enter_from_tipping
            from == PresentCardFragment::class.java -> R.transition.payment_reconnect_enter_from_present_card
            else -> R.transition.payment_default_enter
        }
        to == PowerOnReaderFragment::class.java -> when {
            from == RationaleFragment::class.java -> R.transition.payment_power_on_enter
            from == ConnectingToReaderFragment::class.java -> R.transition.payment_power_on_enter
            from == ConnectReaderFragment::class.java -> R.transition.payment_power_on_enter_from_connect_reader
            else -> R.transition.payment_default_enter
        }
        to == ConnectReaderFragment::class.java -> when {
            from == RationaleFragment::class.java -> R.transition.payment_connect_card_reader_enter
            from == PowerOnReaderFragment::class.java -> R.transition.payment_connect_card_reader_enter
            from == PresentCardFragment::class.java -> R.transition.payment_connect_card_reader_enter
            else -> R.transition.payment_default_enter
        }
        to == UpdatingReaderFragment::class.java -> R.transition.payment_updating_enter
        to == TippingFragment::class.java -> when {
            from == ConnectingToReaderFragment::class.java -> R.transition.payment_tipping_enter
            from == PowerOnReaderFragment::class.java -> R.transition.payment_tipping_enter
            from == ConnectReaderFragment::class.java -> R.transition.payment_tipping_enter
            from == UpdatingReaderFragment::class.java -> R.transition.payment_tipping_enter_full_screen
            else -> R.transition.payment_default_enter
        }
        to == InstallmentsFragment::class.java -> when {
            from == ConnectingToReaderFragment::class.java -> R.transition.payment_installments_enter
            from == PowerOnReaderFragment::class.java -> R.transition.payment_installments_enter
            from == ConnectReaderFragment::class.java -> R.transition.payment_installments_enter
            from == TippingFragment::class.java -> R.transition.payment_installments_enter
            else -> R.transition.payment_default_enter
        }
        to == PresentCardFragment::class.java -> when {
            from == ConnectingToReaderFragment::class.java -> R.transition.payment_present_card_enter
            from == PowerOnReaderFragment::class.java -> R.transition.payment_present_card_enter
            from == ConnectReaderFragment::class.java -> R.transition.payment_present_card_enter_from_connect_reader
            from == TippingFragment::class.java -> R.transition.payment_present_card_enter_from_tipping
            from == InstallmentsFragment::class.java -> R.transition.payment_present_card_enter_full_screen
            from == ProcessingFragment::class.java -> R.transition.payment_present_card_enter_from_processing
            from == UpdatingReaderFragment::class.java -> R.transition.payment_present_card_enter_full_screen
            else -> R.transition.payment_default_enter
        }
        to == ProcessingFragment::class.java -> when {
            from == ConnectingToReaderFragment::class.java -> R.transition.payment_processing_enter
            from == PowerOnReaderFragment::class.java -> R.transition.payment_processing_enter
            from == ConnectReaderFragment::class.java -> R.transition.payment_processing_enter_full_screen
            from == TippingFragment::class.java -> R.transition.payment_processing_enter
            from == InstallmentsFragment::class.java -> R.transition.payment_processing_enter_full_screen
            from == PinFragment::class.java -> R.transition.payment_processing_enter_full_screen
            from == PresentCardFragment::class.java -> R.transition.payment_processing_enter
            else -> R.transition.payment_default_enter
        }
        to == PinFragment::class.java -> when {
            from == ConnectReaderFragment::class.java -> R.transition.payment_pin_enter
            from == PresentCardFragment::class.java -> R.transition.payment_pin_enter
            from == ProcessingFragment::class.java -> R.transition.payment_pin_enter
            else -> R.transition.payment_default_enter
        }
        to == SignatureFragment::class.java -> when {
            from == ConnectReaderFragment::class.java -> R.transition.payment_signature_enter
            from == ProcessingFragment::class.java -> R.transition.payment_signature_enter
            else -> R.transition.payment_default_enter
        }
        to == RemoveCardFragment::class.java -> when {
            from == ConnectReaderFragment::class.java -> R.transition.payment_remove_card_enter
            from == ProcessingFragment::class.java -> R.transition.payment_remove_card_enter
            from == SignatureFragment::class.java -> R.transition.payment_remove_card_enter
            else -> R.transition.payment_default_enter
        }
        to == PaymentFailedFragment::class.java -> R.transition.payment_transaction_failed_enter
        else -> R.transition.payment_default_enter
    })

    /**
     * Only called when a previous fragment exists. Branches are checked in order, so an earlier
     * condition shadows later ones.
     */
    open fun onCreateExitTransition(from: Class<out PaymentFragment>, to: Class<out PaymentFragment>): Transition = TransitionInflater.from(this).inflateTransition(when {
        // Checked before any source branch. For example, leaving `ProcessingFragment` for
        // `PaymentFailedFragment` uses `payment_exit_to_error`, not a processing exit.
        to == PaymentFailedFragment::class.java -> R.transition.payment_exit_to_error
        from == RationaleFragment::class.java -> R.transition.payment_rationale_exit
        from == ConnectingToReaderFragment::class.java -> when {
            to == PowerOnReaderFragment::class.java -> R.transition.payment_reconnect_exit
            to == TippingFragment::class.java -> R.transition.payment_reconnect_exit
            to == PresentCardFragment::class.java -> R.transition.payment_reconnect_exit
            to == InstallmentsFragment::class.java -> R.transition.payment_reconnect_exit_full_screen
            to == UpdatingReaderFragment::class.java -> R.transition.payment_reconnect_exit_full_screen
            to == RationaleFragment::class.java -> R.transition.payment_reconnect_exit_full_screen
            else -> R.transition.payment_default_exit
        }
        from == PowerOnReaderFragment::class.java -> when {
            to == ConnectingToReaderFragment::class.java -> R.transition.payment_power_on_exit
            to == TippingFragment::class.java -> R.transition.payment_power_on_exit
            to == PresentCardFragment::class.java -> R.transition.payment_power_on_exit
            to == ConnectReaderFragment::class.java -> R.transition.payment_power_on_exit_to_connect_reader
            to == InstallmentsFragment::class.java -> R.transition.payment_power_on_exit_full_screen
            to == RationaleFragment::class.java -> R.transition.payment_power_on_exit_full_screen
            to == UpdatingReaderFragment::class.java -> R.transition.payment_power_on_exit_full_screen
            else -> R.transition.payment_default_exit
        }
        // These sources use one exit transition whatever the destination, unlike the sources above
        // that branch on it.
        from == ConnectReaderFragment::class.java -> R.transition.payment_connect_card_reader_exit
        from == UpdatingReaderFragment::class.java -> R.transition.payment_updating_exit
        from == TippingFragment::class.java -> when {
            to == ConnectingToReaderFragment::class.java -> R.transition.payment_tipping_exit
            to == PresentCardFragment::class.java -> R.transition.payment_tipping_exit
            to == RationaleFragment::class.java -> R.transition.payment_tipping_exit_full_screen
            to == InstallmentsFragment::class.java -> R.transition.payment_tipping_exit_full_screen
            else -> R.transition.payment_default_exit
        }
        from == InstallmentsFragment::class.java -> R.transition.payment_installments_exit
        from == PresentCardFragment::class.java -> when {
            to == ConnectingToReaderFragment::class.java -> R.transition.payment_present_card_exit_to_reconnect
            to == ConnectReaderFragment::class.java -> R.transition.payment_present_card_exit
            to == ProcessingFragment::class.java -> R.transition.payment_present_card_exit
            to == PinFragment::class.java -> R.transition.payment_present_card_exit
            else -> R.transition.payment_default_exit
        }
        from == ProcessingFragment::class.java -> when {
            to == PresentCardFragment::class.java -> R.transition.payment_processing_exit
            to == PinFragment::class.java -> R.transition.payment_processing_exit
            to == SignatureFragment::class.java -> R.transition.payment_processing_exit_to_signature
            to == RemoveCardFragment::class.java -> R.transition.payment_exit_to_remove_card
            else -> R.transition.payment_default_exit
        }
        from == PinFragment::class.java -> R.transition.payment_pin_exit
        from == SignatureFragment::class.java -> R.transition.payment_exit_to_remove_card
        else -> R.transition.payment_default_exit
    })

    /**
     * A `State.Completed` never arrives here through the observer, because the observer routes it
     * to `onCompleted`. Any state not listed returns null and leaves the current fragment in
     * place.
     */
    open fun onCreateFragmentContainer(state: State) = when (state) {
        is State.ConnectingToReader -> FragmentContainer(ConnectingToReaderFragment::class.java, ConnectingToReaderFragment.Factory)
        is State.WaitingForReader -> FragmentContainer(ConnectingToReaderFragment::class.java, ConnectingToReaderFragment.Factory)
        is State.WakingUpReader -> FragmentContainer(ConnectingToReaderFragment::class.java, ConnectingToReaderFragment.Factory)
        is State.ReaderIsSwitchedOff -> FragmentContainer(PowerOnReaderFragment::class.java, PowerOnReaderFragment.Factory)
        is State.ConnectReader -> FragmentContainer(ConnectReaderFragment::class.java, ConnectReaderFragment.Factory)
        is State.WaitingForGratuity -> FragmentContainer(TippingFragment::class.java, TippingFragment.Factory)
        is State.SelectingGratuity -> FragmentContainer(TippingFragment::class.java, TippingFragment.Factory)
        is State.WrongGratuityValue -> FragmentContainer(TippingFragment::class.java, TippingFragment.Factory)
        is State.SelectInstallment -> FragmentContainer(InstallmentsFragment::class.java, InstallmentsFragment.Factory)
        is State.ReaderUpdating -> FragmentContainer(UpdatingReaderFragment::class.java, UpdatingReaderFragment.Factory)
        is State.UpdateFailed -> FragmentContainer(UpdatingReaderFragment::class.java, UpdatingReaderFragment.Factory)
        is State.ReaderRebooting -> FragmentContainer(UpdatingReaderFragment::class.java, UpdatingReaderFragment.Factory)
        is State.PresentCard -> FragmentContainer(PresentCardFragment::class.java, PresentCardFragment.Factory)
        is State.CardPresented -> FragmentContainer(PresentCardFragment::class.java, PresentCardFragment.Factory)
        is State.PaymentAppsList -> FragmentContainer(PresentCardFragment::class.java, PresentCardFragment.Factory)
        is State.Authorizing -> FragmentContainer(ProcessingFragment::class.java, ProcessingFragment.Factory)
        is State.PinEntrance -> FragmentContainer(PinFragment::class.java, PinFragment.Factory)
        is State.RequireSignature -> FragmentContainer(SignatureFragment::class.java, SignatureFragment.Factory)
        is State.WaitingCardRemoval -> FragmentContainer(RemoveCardFragment::class.java, RemoveCardFragment.Factory)
        is State.RequirementsDenied -> FragmentContainer(RationaleFragment::class.java, RationaleFragment.Factory)
        is State.Failed -> FragmentContainer(PaymentFailedFragment::class.java, PaymentFailedFragment.Factory)
        else -> null
    }

    /**
     * Builds the intent that starts a card payment.
     */
    class IntentBuilder(private val context: Context) {

        /**
         * -1 acts as "not set" and makes `build` throw unless `amount` is called with a value of 0
         * or more.
         */
        private var amount = -1L
        private var reference : TransactionReference ?= null
        /**
         * Installments are on and tipping is off unless changed. Login has no default.
         */
        private var enableInstallments: Boolean = true
        /**
         * Nullable so that `build` can insist the caller chooses a value explicitly.
         */
        private var enableLogin: Boolean? = null
        private var enableTipping: Boolean = false
        private var hasAlternatives: Boolean = false

        fun amount(amount: Long) = apply {
            this.amount = amount
        }

        fun reference(reference: TransactionReference) = apply {
            this.reference = reference
        }

        fun enableInstalments(enable: Boolean) = apply {
            this.enableInstallments = enable
        }

        fun enableTipping(enable: Boolean) = apply {
            this.enableTipping = enable
        }

        fun enableLogin(enable: Boolean) = apply {
            this.enableLogin = enable
        }

        fun hasAlternatives(hasAlternatives: Boolean) = apply {
            this.hasAlternatives = hasAlternatives
        }

        /**
         * Validates the required inputs, then packs the flags into one Long. For example,
         * installments on, tipping on and login off gives 4 or 1 = 5.
         */
        fun build() : Intent {
            // Zero passes this check. Only negative values, including the unset -1, are rejected.
            if (amount < 0) {
                throw IllegalArgumentException("Invalid amount $amount")
            }
            if (reference == null) {
                throw IllegalArgumentException("Transaction reference must be specified")
            }
            if (enableLogin == null) {
                throw IllegalArgumentException("Flag enableLogin must be set")
            }

            // Feature flags: 4 = installments, 1 = tipping, 8 = login
            var features : Long = 0
            if (enableInstallments) {
                features = features or 4L
            }
            if (enableTipping) {
                features = features or 1L
            }
            // The comparison with true is needed because a nullable `var` property cannot be
            // smart-cast after the null check above.
            if (enableLogin == true) {
                features = features or 8L
            }

            // The amount and features are stored as Longs, matching the `getLongExtra` reads in
            // the activity.
            return Intent(context, CardPaymentActivity::class.java).also { intent ->
                intent.putExtra(REQUEST_EXTRA_AMOUNT, amount)
                intent.putExtra(REQUEST_EXTRA_REFERENCE, reference)
                intent.putExtra(REQUEST_EXTRA_FEATURES, features)
                intent.putExtra(REQUEST_HAS_ALTERNATE_PAYMENT_METHODS, hasAlternatives)
            }
        }
    }
}
