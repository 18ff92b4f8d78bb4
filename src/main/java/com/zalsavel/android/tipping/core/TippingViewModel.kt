/*
 * Drives the tipping flow as a small state machine. The screen sends ViewIntents through intent,
 * which runs reduce on the current State inside the state holder's update and logs each
 * transition. The resulting State reaches the UI as LiveData. Total tipping starts at amount
 * entry, while Extra first offers tipping. An intent that does not fit the current State leaves
 * that State unchanged.
 */
package com.zalsavel.android.tipping.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.util.Log

internal class TippingViewModel(private val tippingType: TippingType) : ViewModel() {

    internal sealed class State {
        object OfferTipping : State()
        object EnteringTipAmount : State()
        class TipAmountEntered(val gratuity: Long) : State()
        object Cancelled : State()
    }

    internal sealed class ViewIntent {
        object AcceptTippingOffer : ViewIntent()
        object DeclineTippingOffer : ViewIntent()
        class EnterTipAmount(val gratuity: Long) : ViewIntent()
        object Cancel : ViewIntent()
    }

    internal val initialState = when(tippingType) {
        TippingType.Total -> State.EnteringTipAmount
        TippingType.Extra -> State.OfferTipping
    }

    private val _state = MutableState.create(initialState, ::mutate)

    val state: LiveData<State> = _state.toLiveData()

    /**
     * Builds the view model with the given tipping type, whatever class is requested.
     */
    class Factory(private val tippingType: TippingType) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return TippingViewModel(tippingType) as T
        }
    }

    /**
     * Dispatches to the overload that matches the intent's runtime type, and the when is
     * exhaustive over the sealed ViewIntent.
     */
    internal fun reduce(current: State, intent: ViewIntent): State = when(intent){
        is ViewIntent.AcceptTippingOffer -> reduce(current, intent)
        is ViewIntent.DeclineTippingOffer -> reduce(current, intent)
        is ViewIntent.EnterTipAmount -> reduce(current, intent)
        is ViewIntent.Cancel -> reduce(current, intent)
    }

    private fun reduce(current: State, offer: ViewIntent.AcceptTippingOffer) = when(current){
        is State.OfferTipping -> State.EnteringTipAmount
        else -> current
    }

    /**
     * A declined offer becomes a finished entry with gratuity 0.
     */
    private fun reduce(current: State, offer: ViewIntent.DeclineTippingOffer) = when(current){
        is State.OfferTipping -> State.TipAmountEntered(0)
        else -> current
    }

    private fun reduce(current: State, amount: ViewIntent.EnterTipAmount) = when(current){
        is State.EnteringTipAmount -> State.TipAmountEntered(amount.gratuity)
        else -> current
    }

    /**
     * Cancel during amount entry steps back to the offer for Extra, because that flow began there,
     * but it ends the flow for Total.
     */
    private fun reduce(current: State, cancel: ViewIntent.Cancel) = when(current) {
        is State.OfferTipping -> State.Cancelled
        is State.EnteringTipAmount -> when(tippingType) {
            TippingType.Total -> State.Cancelled
            TippingType.Extra -> State.OfferTipping
        }
        else -> current
    }

    fun intent(intent: ViewIntent) = _state.update { current ->
        reduce(current, intent).apply {
            Log.TippingViewModel.d("State: $current -> $this. Action: $intent")
        }
    }

    private fun mutate(old: State, state: State) {
    }
}

private val Log.Companion.TippingViewModel: Log by lazy { Log.get("TippingViewModel") }
