/*
 * Registry of attached barcode scanners. Its observable state changes only through action(), which
 * hands the request to the top-level reduce.
 */
package com.zalsavel.payments.android.peripherals.barcode

interface BarcodeScannerManager {
    val state: com.zalsavel.android.commons.state.State<BarcodeScannerManager.State>
    fun action(action: BarcodeScannerManager.Action)

    /**
     * Empty stands for no scanners. HasBarcodeScanners is meant to hold at least one scanner.
     */
    sealed class State {
        object Empty : BarcodeScannerManager.State() {
            override fun toString(): String = "Empty"
        }

        class HasBarcodeScanners(val scanners: List<BarcodeScanner>) :
            BarcodeScannerManager.State() {
            override fun toString(): String = "HasBarcodeScanners"
        }
    }

    sealed class Action {
        class AddBarcodeScanner(val scanner: BarcodeScanner) : BarcodeScannerManager.Action()
        class RemoveBarcodeScanner(val scannerId: String) : BarcodeScannerManager.Action()
    }

    companion object {
        /**
         * Each call returns a fresh registry that starts Empty.
         */
        fun create(): BarcodeScannerManager = BarcodeScannerManagerImpl()
    }
}
