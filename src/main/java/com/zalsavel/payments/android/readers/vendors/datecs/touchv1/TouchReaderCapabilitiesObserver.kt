/*
 * Adds a barcode scanner to the scanner manager whenever the reader reports Configured with a
 * barcode-scanner capability, and ignores other states. A new scanner is made from the factory on
 * each such event, so repeated Configured states add more than one.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScanner
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.core.ReaderState

internal class TouchReaderCapabilitiesObserver(
    private val manager: BarcodeScannerManager,
    private val factory: () -> BarcodeScanner
) : StateObserver<ReaderState> {

    override fun onNext(value: ReaderState) {
        when (value) {
            is ReaderState.Configured -> if (value.info.capabilities.hasBarcodeScanner) {
                manager.action(BarcodeScannerManager.Action.AddBarcodeScanner(factory.invoke()))
            }
        }
    }
}
