/*
 * Prints barcode labels through the command helpers inherited from PrinterManager. For each
 * reference in a PrintBarcode it emits quantityToPrint labels. Each label holds an optional
 * centered product name, a generated barcode image and the reference as text, followed by four
 * line feeds and a cut.
 */
package com.evvador.printing.manager.templates

import android.content.Context
import android.graphics.Bitmap
import com.evvador.datas.PrintBarcode
import com.evvador.datas.Product
import com.evvador.datas.ProductBarcode
import com.evvador.printing.manager.PrinterManager
import com.evvador.printing.tasks.PrintingTask
import com.evvador.utility.BarCodeGenerator
import com.evvador.utility.MyApplication
import com.google.zxing.BarcodeFormat

class BarcodeManager(val ctx: Context,
                     val printTask: PrintingTask) : PrinterManager(ctx, printTask) {

    private val TAG = "BarcodeManager"

    /**
     * The product is looked up once from the first barcode entry, so productBarcode needs at least
     * one element, and that product's name is printed on every label. For example, two references
     * with quantityToPrint 3 give six separately cut labels.
     */
    fun print(printBarcode: PrintBarcode) {
        val product: Product = MyApplication.getInstance().database.productHelper[(printBarcode.productBarcode[0] as ProductBarcode).idProduct, false]

        for (pb in printBarcode.productBarcode) {
            for (j in 0 until printBarcode.quantityToPrint) {
                val barcodeFormat: BarcodeFormat
                val bitmap: Bitmap
                initialization()
                alignCenter()
                fontA()
                if (printBarcode.nameToPrint) {
                    text(e(product.name))
                    lineFeed()
                }
                barcodeFormat = if (pb.reference.length <= 13) {
                    BarcodeFormat.EAN_13
                } else {
                    BarcodeFormat.CODE_128
                }
                // The barcode image is always generated as CODE_128
                if (printer.device.isPaxCommand()) {
                    // Pax-command devices get a 100-pixel-tall image and other devices a 60-pixel
                    // one; both span the device width.
                    bitmap = BarCodeGenerator.generate(pb.reference, BarcodeFormat.CODE_128, printer.device.width, 100)
                } else {
                    bitmap = BarCodeGenerator.generate(pb.reference, BarcodeFormat.CODE_128, printer.device.getWidth(), 60)
                }
                // Re-initializes around the image, then restores centering and font A for the
                // reference text below it.
                initialization()
                bitmap(bitmap)
                initialization()
                alignCenter()
                fontA()
                text(e(pb.reference))
                lineFeed()
                lineFeed()
                lineFeed()
                lineFeed()
                cut()
            }
        }
    }

}
