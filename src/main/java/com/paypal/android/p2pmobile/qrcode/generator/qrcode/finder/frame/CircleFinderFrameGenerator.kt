/*
 * Draws the three corner finder frames of a QR code as dots. It scans the top-left, bottom-left
 * and top-right seven-by-seven module blocks of the matrix. For each set module that isFinderBody
 * does not match, it draws one filled circle in colorCode; cells that isFinderBody matches are
 * skipped.
 */
package com.paypal.android.p2pmobile.qrcode.generator.qrcode.finder.frame

import android.graphics.Canvas
import android.graphics.Paint

import com.google.zxing.qrcode.encoder.ByteMatrix
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.isFinderBody
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrcFinderGenerator

/**
 * A draw implementation to render a circle style finder frame of a QR Code.
 */
internal class CircleFinderFrameGenerator : QrcFinderGenerator {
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

        // Top-left block: i is the row and j the column, which matches the ByteMatrix get(x, y)
        // order used as matrix[j, i].
        for (i in 0 until 7) {
            for (j in 0 until 7) {
                if (matrix[j, i].toInt() != 0 && !isFinderBody(i, j, matrix.width)) {
                    // Each circle fills its module cell. With size 10 and quietZone 20, cell j =
                    // 2, i = 0 gets centre (45, 25) and radius 5, so neighbouring dots just touch.
                    canvas.drawCircle(
                        (j + 0.5f) * size + quietZone,
                        (i + 0.5f) * size + quietZone,
                        0.5f * size,
                        paint,
                    )
                }
            }
        }

        // Bottom-left block: the last seven rows, counted from matrix.width, of the first seven
        // columns.
        for (i in matrix.width - 7 until matrix.width) {
            for (j in 0 until 7) {
                if (matrix[j, i].toInt() != 0 && !isFinderBody(i, j, matrix.width)) {
                    canvas.drawCircle(
                        (j + 0.5f) * size + quietZone,
                        (i + 0.5f) * size + quietZone,
                        0.5f * size,
                        paint,
                    )
                }
            }
        }

        for (i in 0 until 7) {
            // Top-right block: the first seven rows of the last seven columns, counted from
            // matrix.height.
            for (j in matrix.height - 7 until matrix.height) {
                if (matrix[j, i].toInt() != 0 && !isFinderBody(i, j, matrix.width)) {
                    canvas.drawCircle(
                        (j + 0.5f) * size + quietZone,
                        (i + 0.5f) * size + quietZone,
                        0.5f * size,
                        paint,
                    )
                }
            }
        }
    }
}
