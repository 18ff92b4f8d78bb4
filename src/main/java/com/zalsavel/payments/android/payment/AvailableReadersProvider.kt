package com.zalsavel.payments.android.payment

/**
 * The readers a payment may use.
 */
interface AvailableReadersProvider {

    sealed class State {
        object Loading : State()
        object NotInitialized : State()

        class AvailableReaders(availableReaders: List<AvailableReader>) : State() {
            val readers: List<AvailableReader> = availableReaders

            override fun toString(): String = "AvailableReaders[${readers.size}]"
        }
    }

    val state: com.zalsavel.android.commons.state.State<State>
}
