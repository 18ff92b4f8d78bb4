/*
 * Exposes the terminal's built-in barcode scanner as a BarcodeScanner by observing the same
 * transport as the card reader. Transport Ready and Disconnected map to Connected and
 * Disconnected, and a received barcode frame is decoded with toBarcode. mutate, the state's change
 * callback, reports transitions to analytics.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScanner
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerAnalyticsReporter
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_BARCODE_SCANNED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toBarcode

class DatecsReaderTouchV1Barcode(
    override val id: String,
    private val analyticsReporter: BarcodeScannerAnalyticsReporter,
    transport: ReaderTouchV1Transport,
    eventsLoop: EventsLoop,
    initialState: BarcodeScanner.State = BarcodeScanner.State.Disconnected
) : BarcodeScanner, StateObserver<ReaderTouchV1Transport.State> {
    /**
     * Declared before the init block, so it is already set when the constructor registers the
     * observer.
     */
    override val state = MutableState.create(initialState, ::mutate)

    private fun mutate(oldState: BarcodeScanner.State, newState: BarcodeScanner.State) {
        analyticsReporter.report(oldState, newState)
    }

    init {
        transport.state.addObserver(this, eventsLoop)
    }

    override fun onNext(value: ReaderTouchV1Transport.State) {
        when (value) {
            is ReaderTouchV1Transport.State.Disconnected -> state.update { BarcodeScanner.State.Disconnected }
            is ReaderTouchV1Transport.State.Ready -> {
                state.update { BarcodeScanner.State.Connected }
            }
            is ReaderTouchV1Transport.State.Received -> {
                // Only barcode frames matter here. The scan is published as BarcodeScanned and
                // then replaced by Connected, so each scan is a passing state and the next scan
                // produces a fresh change.
                if (value.response.command == COMMAND_BARCODE_SCANNED) {
                    state.update {
                        BarcodeScanner.State.BarcodeScanned(
                            value.response.toBarcode()
                        )
                    }
                    state.update { BarcodeScanner.State.Connected }
                }
            }
            else -> {}
        }
    }
}
