/*
 * Turns ReadersManager state into the list of readers offered for payment, published through a
 * MutableState. map is the entry point: it runs reduce inside state.update, and reduce chooses the
 * provider state from the manager state alone. Only HasReaders builds a real list, by filtering
 * reader states and pairing each with the Reader held by its observer. The current provider value
 * is passed to reduce but does not affect the result.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.payments.android.payment.AvailableReader
import com.zalsavel.payments.android.payment.AvailableReadersProvider
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderBatteryState

internal class AvailableReadersHolderImpl : AvailableReadersHolder {
    /**
     * Holds Loading until the first map call replaces it.
     */
    override val state: MutableState<AvailableReadersProvider.State> =
        MutableState.create(AvailableReadersProvider.State.Loading)

    /**
     * Keeps the order of readersState.readers. Connected readers busy in a transaction and
     * disabled Disconnected readers are dropped. Every other state passes the filter. A state
     * whose tag has no observer entry, or whose observer yields no reader, is skipped by
     * mapNotNull. Example: a Sleeping reader passes and is marked online with Unknown battery. An
     * enabled Disconnected reader passes as offline. Only Connected reports its live battery state
     * and isOnline true.
     */
    private fun toAvailableReaders(readersState: ReadersManager.State.HasReaders): List<AvailableReader> {
        // Exclude disabled readers and readers busy in a transaction
        return readersState.readers
            .asSequence()
            .filter { cardReaderState ->
                when (cardReaderState) {
                    is CardReaderState.Disconnected -> cardReaderState.disabled.not()
                    is CardReaderState.Connected -> cardReaderState.inTransaction.not()
                    else -> true
                }
            }
            .mapNotNull { cardReaderState ->
                readersState.observers[cardReaderState.tag]?.reader?.let { cardReaderState to it }
            }
            .map { (cardReaderState, reader) ->
                when (cardReaderState) {
                    is CardReaderState.Connected ->
                        AvailableReader(
                            tag = cardReaderState.tag,
                            info = cardReaderState.info,
                            batteryState = cardReaderState.batteryState,
                            isOnline = true,
                            reader = reader,
                        )

                    else ->
                        AvailableReader(
                            tag = cardReaderState.tag,
                            info = cardReaderState.info,
                            batteryState = ReaderBatteryState.Unknown,
                            isOnline = cardReaderState is CardReaderState.Sleeping,
                            reader = reader,
                        )
                }
            }
            .toList()
    }

    /**
     * The new value always comes from reduce. Calling it twice with the same manager state
     * produces equal results.
     */
    override fun map(state: ReadersManager.State) {
        this.state.update {
            reduce(
                current = it,
                managerState = state,
            )
        }
    }

    /**
     * Empty gives an empty AvailableReaders list, not Loading. Initial and Paused give
     * NotInitialized. NoUserProfile and Loading give Loading.
     */
    internal fun reduce(current: AvailableReadersProvider.State, managerState: ReadersManager.State) =
        when (managerState) {
            is ReadersManager.State.HasReaders -> AvailableReadersProvider.State.AvailableReaders(
                availableReaders = toAvailableReaders(managerState)
            )

            is ReadersManager.State.Empty -> AvailableReadersProvider.State.AvailableReaders(
                availableReaders = emptyList()
            )

            is ReadersManager.State.Initial -> AvailableReadersProvider.State.NotInitialized
            is ReadersManager.State.Paused -> AvailableReadersProvider.State.NotInitialized
            is ReadersManager.State.NoUserProfile -> AvailableReadersProvider.State.Loading
            is ReadersManager.State.Loading -> AvailableReadersProvider.State.Loading
        }
}
