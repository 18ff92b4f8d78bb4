/*
 * Draws the centre of each of the three finder patterns as a 3×3 grid of filled circles, one per
 * cell in rows and columns 2 to 4 counted from the matching corner; the ByteMatrix is read only
 * for its width and height.
 */
package com.paypal.android.p2pmobile.qrcode.generator.qrcode.finder.body

import android.graphics.Canvas
import android.graphics.Paint

import com.google.zxing.qrcode.encoder.ByteMatrix
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrcFinderGenerator

class CircleFinderBodyGenerator : QrcFinderGenerator {

    override fun draw(
        byteMatrix: ByteMatrix,
        bitSize: Float,
        quietZone: Float,
        colorBackground: Int,
        colorCode: Int,
        canvas: Canvas
    ) {
        val paint = Paint().apply {
            color = colorCode
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        // Top Left
        for (y in 2..4)
            for (x in 2..4)
                // Each circle is centred half a bit into its cell with a radius of half a bit, so
                // neighbouring circles touch without overlapping.
                canvas.drawCircle(
                    quietZone + x * bitSize + bitSize / 2, quietZone + y * bitSize + bitSize / 2, bitSize / 2, paint
                )

        // Bottom Left
        for (y in (byteMatrix.height - 5)..(byteMatrix.height - 3))
            for (x in 2..4) {
                canvas.drawCircle(
                    quietZone + x * bitSize + bitSize / 2,
                    quietZone + y * bitSize + bitSize / 2,
                    bitSize / 2,
                    paint
                )
            }

        // Top Right
        for (y in 2..4)
            // Columns width-5 to width-3 mirror columns 2 to 4 from the right edge; for a 21-wide
            // matrix that is columns 16 to 18.
            for (x in (byteMatrix.width - 5)..(byteMatrix.width - 3))
                canvas.drawCircle(
                    quietZone + x * bitSize + bitSize / 2, quietZone + y * bitSize + bitSize / 2, bitSize / 2, paint
                )
    }
}
