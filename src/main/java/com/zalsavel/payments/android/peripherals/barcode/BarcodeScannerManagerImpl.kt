/*
 * Keeps the registry state in a MutableState and applies each action through reduce inside update,
 * logging every transition.
 */
package com.zalsavel.payments.android.peripherals.barcode

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.util.Log

internal class BarcodeScannerManagerImpl(
    initialState: BarcodeScannerManager.State = BarcodeScannerManager.State.Empty,
) : BarcodeScannerManager {
    override val state = MutableState.create(initialState)
    /**
     * The reducer runs inside update, so the next state is derived from the value update supplies,
     * not from a copy read earlier.
     */
    override fun action(action: BarcodeScannerManager.Action) { state.update { current ->
        val newState = reduce(action, current)
        Log.BarcodeScanner.d("State: $current -> $newState. Action: $action")
        newState
    } }
}
