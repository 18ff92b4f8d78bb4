/*
 * Scans one reader model at a time for the picker. start moves from Initial to Scanning with a new
 * scanner from the factory, and stop returns to Initial. mutate reacts to those edges: on the way
 * in it subscribes to and starts the new scanner, and on the way out it unsubscribes from and
 * stops the old one. Device lists reported by that scanner are copied into the current Scanning
 * state, which the picker observes.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.pairing.ReaderModelPickerScanner.State.Initial
import com.zalsavel.payments.android.readers.pairing.ReaderModelPickerScanner.State.Scanning

internal class ReaderModelPickerScannerImpl(
    private val eventsLoop: EventsLoop,
    private val readerScannerFactory: (ReaderModel) -> ReaderScanner,
    initialState: ReaderModelPickerScanner.State = Initial
) : ReaderModelPickerScanner {

    override val state = MutableState.create(initialState, ::mutate)

    private fun mutate(old: ReaderModelPickerScanner.State, updated: ReaderModelPickerScanner.State) {
        if (old !is Scanning && updated is Scanning) {
            updated.readerScanner.state.addObserver(readerScannerObserver, eventsLoop)
            updated.readerScanner.action(ReaderScanner.Action.Start)
        }
        if (old is Scanning && updated !is Scanning) {
            old.readerScanner.state.removeObserver(readerScannerObserver)
            old.readerScanner.action(ReaderScanner.Action.Stop)
        }
    }

    /**
     * Throws if already scanning, so callers must call stop between two starts.
     */
    override fun start(readerModel: ReaderModel) {
        state.update {
            when (it) {
                is Initial -> Scanning(readerModel, emptyList(), readerScannerFactory(readerModel))
                else -> throw AssertionError("Should stop before starting again")
            }
        }
    }

    override fun stop() {
        // Calling stop while already in Initial leaves the state at Initial, so no scanner is
        // stopped twice.
        state.update { Initial }
    }

    private val readerScannerObserver = object : StateObserver<ReaderScanner.State?> {
        override fun onNext(readerScannerState: ReaderScanner.State?) {
            when (readerScannerState) {
                is ReaderScanner.State.Scanning -> {
                    // The current state is read inside update, so a device list that arrives after
                    // stop leaves Initial unchanged.
                    state.update { scanningState ->
                        if (scanningState is Scanning) {
                            Scanning(scanningState.model, readerScannerState.devices, scanningState.readerScanner)
                        } else scanningState
                    }
                }
                else -> {}
            }
        }

    }
}
