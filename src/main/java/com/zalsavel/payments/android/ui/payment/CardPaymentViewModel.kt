/*
 * Maps the payment model's state stream onto a small cancel-flow state that tells the UI whether a
 * back press can cancel at once, needs a confirmation prompt, or can close the screen. An observer
 * registered at construction folds each payment state into the current cancel state through
 * update, and onCleared removes it. Cancel, confirm and dismiss intents advance the same state.
 * Only some of those paths forward a Cancel intent to the payment model. Transaction details are
 * exposed separately through transactionState.
 */
package com.zalsavel.payments.android.ui.payment

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.payment.GratuityInfo
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

internal class CardPaymentViewModel : ViewModel() {

    /**
     * Starts as NotAvailable, so a cancel sent before any mapped payment state arrives changes
     * nothing.
     */
    private val _state: MutableState<State> = MutableState.create(State.NotAvailable)
    internal val state: LiveData<State> = _state.toLiveData()

    private val model = PaymentViewModel.create(ZalsaVelSDK.transactionsManager)

    val transactionState: LiveData<PaymentViewModel.State> = model.state.toLiveData()

    private val observer = object : StateObserver<PaymentViewModel.State> {
        override fun onNext(t: PaymentViewModel.State) {
            _state.update { update(it, t) }
        }
    }

    init {
        model.state.addObserver(observer)
    }

    /**
     * Forwards the intent to the underlying payment model.
     */
    fun intent(intent: PaymentViewModel.ViewIntent) = model.intent(intent)

    override fun onCleared() {
        super.onCleared()
        model.state.removeObserver(observer)
    }

    private fun update(current: State, next: PaymentViewModel.State): State {

        // Initial and Loading keep the previous state, so a loading step in the middle of a
        // payment does not close an open prompt or remove the ability to cancel.
        if (next is PaymentViewModel.State.Initial || next is PaymentViewModel.State.Loading) {
            return current
        }

        // Specific payment states are matched before the CancelableState catch-all, so a state
        // that matches both takes its specific result. A PinEntrance is mapped by reader model:
        // PromptNeeded on DatecsTouchV1 and NoPromptNeeded otherwise.
        val state = when {
            next is PaymentViewModel.State.SelectInstallment -> State.NoPromptNeeded
            next is PaymentViewModel.State.WaitingForGratuity && (next.info.gratuity as? GratuityInfo.Requested)?.inApp == true -> State.NoPromptNeeded
            next is PaymentViewModel.State.RequireSignature -> State.PromptNeeded
            next is PaymentViewModel.State.PresentCard && next.cardReaderInfo.model == ReaderModel.DatecsTouchV1 -> State.PromptNeeded
            next is PaymentViewModel.State.PinEntrance -> if (next.cardReaderInfo.model == ReaderModel.DatecsTouchV1) State.PromptNeeded else State.NoPromptNeeded
            next is PaymentViewModel.State.PaymentAppsList -> State.NoPromptNeeded
            next is PaymentViewModel.State.Completed -> State.CanFinish
            next is PaymentViewModel.State.Failed -> State.CanFinish
            next is PaymentViewModel.CancelableState -> State.NoPromptNeeded
            else -> State.NotAvailable
        }

        // NotAvailable is returned unwrapped even while a prompt is visible, which closes the
        // prompt.
        if (state == State.NotAvailable) {
            return state
        }

        // While the prompt is shown, the new state is kept inside PromptVisible. The prompt stays
        // open, and a later confirm or dismiss acts on the latest mapped state.
        if (current is State.PromptVisible) {
            return State.PromptVisible(state)
        }

        return state
    }

    fun intent(intent: ViewIntent) {
        when (intent) {
            ViewIntent.Cancel -> _state.update { cancel(it) }
            ViewIntent.DismissTransactionCancel -> _state.update { dismissTransactionCancel(it) }
            ViewIntent.ConfirmTransactionCancel -> _state.update { confirmTransactionCancel(it) }
        }
    }

    /**
     * Only NoPromptNeeded sends Cancel to the payment model directly. PromptNeeded opens the
     * confirmation prompt, and CanFinish finishes the screen. NotAvailable, PromptVisible and
     * Finished are left unchanged.
     */
    private fun cancel(current: State): State {
        return when (current) {
            State.CanFinish -> {
                State.Finished
            }
            State.NoPromptNeeded -> {
                model.intent(PaymentViewModel.ViewIntent.Cancel)
                State.NotAvailable
            }
            State.PromptNeeded -> {
                State.PromptVisible(current)
            }
            State.NotAvailable -> {
                State.NotAvailable
            }
            is State.PromptVisible, State.Finished -> {
                current
            }
        }
    }

    /**
     * Confirming resolves the wrapped state. CanFinish finishes the screen, and NotAvailable just
     * closes the prompt. Any other state sends Cancel to the payment model and unwraps. Without an
     * open prompt, the intent is ignored.
     */
    private fun confirmTransactionCancel(current: State): State {
        return when (current) {
            is State.PromptVisible -> {
                when (current.state) {
                    State.CanFinish -> State.Finished
                    State.NotAvailable -> {
                        current.state
                    }
                    else -> {
                        model.intent(PaymentViewModel.ViewIntent.Cancel)
                        current.state
                    }
                }
            }
            else -> {
                current
            }
        }
    }

    /**
     * Dismissing unwraps the prompt back to the latest mapped state without cancelling anything.
     */
    private fun dismissTransactionCancel(current: State): State {
        return when (current) {
            is State.PromptVisible -> {
                current.state
            }
            else -> {
                current
            }
        }
    }

    sealed class State {
        object NotAvailable : State()
        object CanFinish : State()
        object NoPromptNeeded : State()
        object PromptNeeded : State()
        /**
         * Holds the underlying cancel state, which update keeps replacing while the prompt is
         * open.
         */
        class PromptVisible(val state: State) : State()
        object Finished : State()
    }

    sealed class ViewIntent {
        object Cancel : ViewIntent()
        object DismissTransactionCancel : ViewIntent()
        object ConfirmTransactionCancel : ViewIntent()
    }
}
