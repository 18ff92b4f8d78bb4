/*
 * Draws each finder centre as a 3×3-bit block over cells 2 to 4 from its corner, with the one
 * corner that points away from the code rounded to a radius of one bit. Each block is two
 * overlapping rectangles that leave that corner cell empty, plus a full circle that fills it. All
 * three shapes use the same paint, so the overlaps do not show.
 */
package com.paypal.android.p2pmobile.qrcode.generator.qrcode.finder.body

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import com.google.zxing.qrcode.encoder.ByteMatrix
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrcFinderGenerator

class RoundFinderBodyGenerator : QrcFinderGenerator {

    override fun draw(
        byteMatrix: ByteMatrix,
        bitSize: Float,
        quietZone: Float,
        colorBackground: Int,
        colorCode: Int,
        canvas: Canvas
    ) {
        // Anti-aliasing smooths the curved edge where the circle closes each block.
        val paint = Paint().apply {
            color = colorCode
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        // Top Left
        canvas.drawRect(
            RectF(
                quietZone + 3 * bitSize,
                quietZone + 2 * bitSize,
                quietZone + 5 * bitSize,
                quietZone + 5 * bitSize
            ), paint
        )
        // Together with the rectangle above, this covers every cell of the block except column 2,
        // row 2, which the circle below fills.
        canvas.drawRect(
            RectF(
                quietZone + 2 * bitSize,
                quietZone + 3 * bitSize,
                quietZone + 4 * bitSize,
                quietZone + 5 * bitSize
            ), paint
        )
        // A sweep from 0 to 360 with useCenter draws a whole circle two bits across over columns
        // and rows 2 to 3. Its top-left quarter forms the rounded corner, and the rest lies over
        // the rectangles.
        canvas.drawArc(
            RectF(
                quietZone + 2 * bitSize,
                quietZone + 2 * bitSize,
                quietZone + 4 * bitSize,
                quietZone + 4 * bitSize
            ), 0f, 360f, true, paint
        )
        // Top Right
        canvas.drawRect(
            RectF(
                quietZone + (byteMatrix.width - 5) * bitSize,
                quietZone + 2 * bitSize,
                quietZone + (byteMatrix.width - 3) * bitSize,
                quietZone + 5 * bitSize
            ), paint
        )
        canvas.drawRect(
            RectF(
                quietZone + (byteMatrix.width - 5) * bitSize,
                quietZone + 3 * bitSize,
                quietZone + (byteMatrix.width - 2) * bitSize,
                quietZone + 5 * bitSize
            ), paint
        )
        // The two rectangles above leave column width-3, row 2 open, and this circle over columns
        // width-4 to width-3 and rows 2 to 3 rounds that top-right corner.
        canvas.drawArc(
            RectF(
                quietZone + (byteMatrix.width - 4) * bitSize,
                quietZone + 2 * bitSize,
                quietZone + (byteMatrix.width - 2) * bitSize,
                quietZone + 4 * bitSize
            ), 0f, 360f, true, paint
        )
        // Bottom Left
        canvas.drawRect(
            RectF(
                quietZone + 3 * bitSize,
                quietZone + (byteMatrix.height - 5) * bitSize,
                quietZone + 5 * bitSize,
                quietZone + (byteMatrix.height - 2) * bitSize
            ), paint
        )
        canvas.drawRect(
            RectF(
                quietZone + 2 * bitSize,
                quietZone + (byteMatrix.height - 5) * bitSize,
                quietZone + (4 * bitSize),
                quietZone + (byteMatrix.height - 3) * bitSize
            ), paint
        )
        // Here the rectangles leave column 2, row height-3 open, and this circle over rows
        // height-4 to height-3 rounds that bottom-left corner.
        canvas.drawArc(
            RectF(
                quietZone + 2 * bitSize,
                quietZone + (byteMatrix.height - 4) * bitSize,
                quietZone + 4 * bitSize,
                quietZone + (byteMatrix.height - 2) * bitSize
            ), 0f, 360f, true, paint
        )
    }
}
