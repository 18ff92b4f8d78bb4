package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.models.payment.PaymentViewModel.State
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.ui.util.formatCurrency

/**
 * One screen of the card payment. It gets the payment states of the activity's model through the
 * on* hooks (only those the screen overrides do something) and sends the user's intents back.
 */
abstract class PaymentFragment : Fragment() {

    /**
     * Scoped to the activity, so every payment screen shares one model and sees the same payment.
     */
    private val viewModel: CardPaymentViewModel by activityViewModels()

    private val observer = Observer<State> { onState(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed with the view's lifecycle rather than the fragment's. Observation therefore
        // ends when the view is destroyed, and no hook runs against a dead view. A recreated view
        // observes again and gets the current state.
        viewModel.transactionState.observe(viewLifecycleOwner, observer)
    }

    /**
     * Forwards the user's intent to the shared model; any new state it causes comes back through
     * the on* hooks.
     */
    internal fun viewIntent(intent: PaymentViewModel.ViewIntent) {
        viewModel.intent(intent)
    }

    private fun onState(state: State) {
        // Each state goes to exactly one hook. A new State type needs both a branch here and an
        // open hook below, or no screen will see it.
        when (state) {
            is State.RequirementsDenied -> onRequirementsDenied(state)
            is State.ConnectReader -> onConnectReader(state)
            is State.ConnectingToReader -> onConnectingToReader(state)
            is State.WaitingForReader -> onWaitingForReader(state)
            is State.WakingUpReader -> onWakingUpReader(state)
            is State.ReaderIsSwitchedOff -> onReaderIsSwitchedOff(state)
            is State.ReaderUpdating -> onReaderUpdating(state)
            is State.UpdateFailed -> onUpdateFailed(state)
            is State.ReaderRebooting -> onReaderRebooting(state)
            is State.SelectInstallment -> onSelectInstallment(state)
            is State.WaitingForGratuity -> onWaitingForGratuity(state)
            is State.SelectingGratuity -> onSelectingGratuity(state)
            is State.WrongGratuityValue -> onWrongGratuityValue(state)
            is State.PresentCard -> onPresentCard(state)
            is State.CardPresented -> onCardPresented(state)
            is State.PaymentAppsList -> onPaymentAppsList(state)
            is State.PinEntrance -> onPinEntrance(state)
            is State.Authorizing -> onAuthorizing(state)
            is State.RequireSignature -> onRequireSignature(state)
            is State.WaitingCardRemoval -> onWaitingCardRemoval(state)
            is State.Failed -> onFailed(state)
        }
    }

    /**
     * LiveData calls observers on the main thread, so every hook runs there and may touch views.
     */
    internal open fun onRequirementsDenied(state: State.RequirementsDenied) = Unit
    internal open fun onConnectReader(state: State.ConnectReader) = Unit
    internal open fun onConnectingToReader(state: State.ConnectingToReader) = Unit
    internal open fun onWaitingForReader(state: State.WaitingForReader) = Unit
    internal open fun onWakingUpReader(state: State.WakingUpReader) = Unit
    internal open fun onReaderIsSwitchedOff(state: State.ReaderIsSwitchedOff) = Unit
    internal open fun onReaderUpdating(state: State.ReaderUpdating) = Unit
    internal open fun onUpdateFailed(state: State.UpdateFailed) = Unit
    internal open fun onReaderRebooting(state: State.ReaderRebooting) = Unit
    internal open fun onSelectInstallment(state: State.SelectInstallment) = Unit
    internal open fun onWaitingForGratuity(state: State.WaitingForGratuity) = Unit
    internal open fun onSelectingGratuity(state: State.SelectingGratuity) = Unit
    internal open fun onWrongGratuityValue(state: State.WrongGratuityValue) = Unit
    internal open fun onPresentCard(state: State.PresentCard) = Unit
    internal open fun onCardPresented(state: State.CardPresented) = Unit
    internal open fun onPaymentAppsList(state: State.PaymentAppsList) = Unit
    internal open fun onPinEntrance(state: State.PinEntrance) = Unit
    internal open fun onAuthorizing(state: State.Authorizing) = Unit
    internal open fun onRequireSignature(state: State.RequireSignature) = Unit
    internal open fun onWaitingCardRemoval(state: State.WaitingCardRemoval) = Unit
    internal open fun onFailed(state: State.Failed) = Unit

    /**
     * Called just before the activity replaces this screen with the next one.
     */
    open fun onDetaching() = Unit

    /**
     * Which reader circle this screen shows (1 reconnecting, 2 power on, 3 tipping, 4 present
     * card, 5 processing; 0 none), so the next screen can start its transition from it.
     */
    open fun currentReaderBackground(): Int = 0

    /**
     * Hands what the next screen needs over in its arguments.
     */
    open fun prepareArguments(arguments: Bundle) {
        // Stores this screen's reader circle so that the next screen can read it through
        // previousReaderBackground.
        arguments.putInt(ARG_PREVIOUS_READER_BACKGROUND, currentReaderBackground())
    }

    /**
     * Gives 0, meaning no circle to start from, when there are no arguments or the key was never
     * set.
     */
    protected fun previousReaderBackground(): Int = arguments?.getInt(ARG_PREVIOUS_READER_BACKGROUND, 0) ?: 0

    /**
     * The installment plan chosen for the payment ("3 x 10,00 €"), or null for a single payment.
     */
    internal fun formatInstallments(info: TransactionInfo): String? =
        info.installmentOption?.takeIf { it.installments > 1 }?.let {
            "${it.installments} x ${formatCurrency(info.currency, info.amount / it.installments)}"
        }

    @JvmName("formatInstallmentsOf")
    internal fun TransactionInfo.formatInstallments(): String? = formatInstallments(this)

    private companion object {
        // The class name prefix keeps this key from clashing with other entries in the arguments
        // bundle.
        const val ARG_PREVIOUS_READER_BACKGROUND = "PaymentFragment::PreviousReaderBackground"
    }
}
