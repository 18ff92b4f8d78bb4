/*
 * Fills the centre of each of the three finder patterns with a solid square three bits wide,
 * covering cells 2 to 4 counted from its corner of the matrix; only the matrix width and height
 * are read.
 */
package com.paypal.android.p2pmobile.qrcode.generator.qrcode.finder.body

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import com.google.zxing.qrcode.encoder.ByteMatrix
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrcFinderGenerator

class SquareFinderBodyGenerator : QrcFinderGenerator {

    /**
     * The right and bottom edges use width-2 and height-2 as end bounds, so for a 21-bit matrix
     * the top-right square runs from quietZone plus 16 bits to quietZone plus 19 bits.
     */
    override fun draw(
        byteMatrix: ByteMatrix,
        bitSize: Float,
        quietZone: Float,
        colorBackground: Int,
        colorCode: Int,
        canvas: Canvas
    ) {
        // Anti-aliasing blends the square edges when quietZone or bitSize places them between
        // pixels.
        val paint = Paint().apply {
            color = colorCode
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        // Top Left
        canvas.drawRect(
            RectF(
                quietZone + 2 * bitSize,
                quietZone + 2 * bitSize,
                quietZone + 5 * bitSize,
                quietZone + 5 * bitSize
            ), paint
        )

        // Bottom Left
        canvas.drawRect(
            RectF(
                quietZone + 2 * bitSize,
                quietZone + (byteMatrix.height - 5) * bitSize,
                quietZone + 5 * bitSize,
                quietZone + (byteMatrix.height - 2) * bitSize
            ), paint
        )

        // Top Right
        canvas.drawRect(
            RectF(
                quietZone + (byteMatrix.width - 5) * bitSize,
                quietZone + 2 * bitSize,
                quietZone + (byteMatrix.width - 2) * bitSize,
                quietZone + 5 * bitSize
            ), paint
        )
    }
}
