/*
 * Turns barcode-scanner registry actions into the next registry state and declares the scanner
 * contract. The public reduce is a pure function that BarcodeScannerManagerImpl calls for every
 * action. It sends each action to a private overload. Adds keep the list unique by id, and
 * removals fall back to Empty when no scanner is left. Each scanner exposes its own observable
 * state, which moves between Disconnected, Connected and BarcodeScanned.
 */
package com.zalsavel.payments.android.peripherals.barcode

import com.zalsavel.android.commons.util.Log

/**
 * The when needs no else because Action is sealed. Each branch returns either a new State or the
 * same current instance when nothing changes.
 */
fun reduce(
    action: BarcodeScannerManager.Action,
    current: BarcodeScannerManager.State
): BarcodeScannerManager.State = when (action) {
    is BarcodeScannerManager.Action.AddBarcodeScanner -> reduce(action, current)
    is BarcodeScannerManager.Action.RemoveBarcodeScanner -> reduce(action, current)
}

// A scanner whose id is already known is not added a second time
private fun reduce(
    action: BarcodeScannerManager.Action.AddBarcodeScanner,
    current: BarcodeScannerManager.State
): BarcodeScannerManager.State = when (current) {
    is BarcodeScannerManager.State.Empty -> {
        // Adding to Empty always yields a one-element list.
        BarcodeScannerManager.State.HasBarcodeScanners(listOf(action.scanner))
    }
    is BarcodeScannerManager.State.HasBarcodeScanners -> {
        if (current.scanners.none { it.id == action.scanner.id }) {
            // Appends to the end, so scanners stay in the order they were added, and a new list
            // replaces the old one.
            BarcodeScannerManager.State.HasBarcodeScanners(current.scanners + action.scanner)
        } else {
            // A duplicate id keeps the scanner already stored, so adding a second object with id
            // "a" leaves the first "a" in place.
            current
        }
    }
}

private fun reduce(
    action: BarcodeScannerManager.Action.RemoveBarcodeScanner,
    current: BarcodeScannerManager.State
): BarcodeScannerManager.State = when (current) {
    is BarcodeScannerManager.State.Empty -> {
        // Removing from Empty is a no-op, whatever the id.
        current
    }
    is BarcodeScannerManager.State.HasBarcodeScanners -> {
        // An unknown id leaves the list as it was, but it is still wrapped in a new
        // HasBarcodeScanners.
        val newList = current.scanners.filterNot { it.id == action.scannerId }
        if (newList.isEmpty()) {
            // These reducers never leave HasBarcodeScanners with an empty list. For example,
            // removing "a" from [a] gives Empty.
            BarcodeScannerManager.State.Empty
        } else {
            BarcodeScannerManager.State.HasBarcodeScanners(newList)
        }
    }
}

/**
 * Created on first access and shared afterwards.
 */
val Log.Companion.BarcodeScanner: Log by lazy { Log.get("BarcodeScanner") }

/**
 * A barcode scanner (e.g. the one built into a touch reader); each scan shows as a BarcodeScanned
 * state before it is Connected again.
 */
interface BarcodeScanner {

    sealed class State {
        object Disconnected : State() {
            override fun toString(): String = "Disconnected"
        }

        object Connected : State() {
            override fun toString(): String = "Connected"
        }

        /**
         * A plain class with no equals override, so two scans of the same barcode are distinct
         * states. toString leaves out the barcode text.
         */
        class BarcodeScanned(val barcode: String) : State() {
            override fun toString(): String = "BarcodeScanned"
        }
    }

    val id: String
    val state: com.zalsavel.android.commons.state.State<State>
}
