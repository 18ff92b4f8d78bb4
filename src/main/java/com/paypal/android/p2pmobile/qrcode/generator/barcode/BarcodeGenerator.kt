/*
 * Encodes the options' text as a Code 128 barcode with ZXing and paints it into an ARGB_8888
 * bitmap. getBitMatrix builds the module matrix; on encoding errors it logs and returns null.
 * generateCode maps each set matrix cell to the code colour and each clear cell to the background
 * colour. It returns null whenever no matrix was produced.
 */
package com.paypal.android.p2pmobile.qrcode.generator.barcode

import android.graphics.Bitmap
import android.util.Log

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.paypal.android.p2pmobile.qrcode.generator.CodeBitmapGenerator

internal class BarcodeGenerator : CodeBitmapGenerator<BarCodeRenderOptions> {

    private fun getBitMatrix(options: BarCodeRenderOptions): BitMatrix? {
        return try {
            // The hints are UTF-8 text, the options' error-correction level and a zero margin, so
            // the writer adds no quiet zone around the bars.
            val hints = hashMapOf<EncodeHintType, Any?>(
                    EncodeHintType.CHARACTER_SET to "UTF-8",
                    EncodeHintType.ERROR_CORRECTION to options.errorCorrectionLevel,
                    EncodeHintType.MARGIN to 0
            )
            MultiFormatWriter().encode(
                    options.value,
                    BarcodeFormat.CODE_128,
                    options.width,
                    options.height,
                    hints
            )
        } catch (ex: IllegalArgumentException) {
            // Both failure types log the input text and become null, which generateCode then turns
            // into a null bitmap.
            Log.e(LOG_TAG, "${options.value} could not be encode to Barcode")
            null
        } catch (ex: WriterException) {
            Log.e(LOG_TAG, "${options.value} could not be encode to Barcode")
            null
        }
    }

    override fun generateCode(options: BarCodeRenderOptions): Bitmap? {
        getBitMatrix(options)?.let { bitMatrix ->
            val pixels = IntArray(bitMatrix.width * bitMatrix.height)

            for (y in 0 until bitMatrix.height) {
                // The array is row-major, so pixel (x, y) sits at y * width + x; for example,
                // width 200 puts (3, 2) at index 403.
                val offset = y * bitMatrix.width

                for (x in 0 until bitMatrix.width) {
                    pixels[offset + x] = if (bitMatrix.get(x, y)) {
                        options.colorCode
                    } else {
                        options.colorBackground
                    }
                }
            }

            // The stride is the matrix width, which matches the row-major array filled above, and
            // the bitmap takes the matrix size rather than the requested size.
            return Bitmap.createBitmap(
                    pixels,
                    0,
                    bitMatrix.width,
                    bitMatrix.width,
                    bitMatrix.height,
                    Bitmap.Config.ARGB_8888
            )
        }

        // This is reached only when getBitMatrix returned null.
        return null
    }

    companion object {
        private const val LOG_TAG = "BarcodeGenerator"
    }
}
