/*
 * Draws square finder frames at the top-left, top-right and bottom-left corners. It first fills
 * three 7-by-7-module squares in colorCode, then paints a 5-by-5 square of colorBackground inset
 * one module inside each, leaving one-module rings. Only matrix.width and matrix.height are read,
 * to place the right and bottom squares.
 */
package com.paypal.android.p2pmobile.qrcode.generator.qrcode.finder.frame

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import com.google.zxing.qrcode.encoder.ByteMatrix
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrcFinderGenerator

/**
 * A draw implementation to render a square style finder frame of a QR Code.
 */
internal class SquareFinderFrameGenerator : QrcFinderGenerator {
    override fun draw(
        matrix: ByteMatrix,
        size: Float,
        quietZone: Float,
        colorBackground: Int,
        colorCode: Int,
        canvas: Canvas,
    ) {
        val paint = Paint()
        paint.color = colorCode
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true

        canvas.drawRect(
            RectF(
                0f + quietZone,
                0f + quietZone,
                7f * size + quietZone,
                7f * size + quietZone,
            ),
            paint,
        )

        // With matrix.width 25, size 10 and quietZone 20, this square spans x 200..270 and y
        // 20..90.
        canvas.drawRect(
            RectF(
                (matrix.width - 7f) * size + quietZone,
                0f + quietZone,
                matrix.width.toFloat() * size + quietZone,
                7f * size + quietZone,
            ),
            paint,
        )

        canvas.drawRect(
            RectF(
                0f + quietZone,
                (matrix.height - 7f) * size + quietZone,
                7f * size + quietZone,
                matrix.height.toFloat() * size + quietZone,
            ),
            paint,
        )
        // All three outer squares are drawn before this single colour switch, so the three insets
        // must come after it. They overwrite anything already drawn inside the 5-by-5 interiors.
        paint.color = colorBackground

        canvas.drawRect(
            RectF(
                1f * size + quietZone,
                1f * size + quietZone,
                6f * size + quietZone,
                6f * size + quietZone,
            ),
            paint,
        )

        // Inset of the top-right square: with the numbers above, it spans x 210..260 and y 30..80.
        canvas.drawRect(
            RectF(
                (matrix.width - 6f) * size + quietZone,
                1f * size + quietZone,
                (matrix.width - 1f) * size + quietZone,
                6f * size + quietZone,
            ),
            paint,
        )

        canvas.drawRect(
            RectF(
                1f * size + quietZone,
                (matrix.height - 6f) * size + quietZone,
                6f * size + quietZone,
                (matrix.height - 1f) * size + quietZone,
            ),
            paint,
        )
    }
}
