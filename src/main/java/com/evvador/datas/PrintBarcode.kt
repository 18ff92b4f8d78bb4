/*
 * Bundles product barcodes to print with a name flag and copy count.
 */
package com.evvador.datas

data class PrintBarcode(val productBarcode: List<ProductBarcode>, val nameToPrint: Boolean, val quantityToPrint: Int)
