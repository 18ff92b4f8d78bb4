/*
 * Draws the three finder frames with rounded outer corners from fixed geometry rather than from
 * the matrix contents; only matrix.width and matrix.height are read, to place the right and bottom
 * frames. Each frame is built from two full-length one-module strips on its inner sides, two
 * shorter strips on its outer sides, and a quarter-circle wedge at the outer corner. A
 * background-coloured disc is then punched into the wedge to leave a one-module-thick curved band.
 * The paint colour switches between colorCode and colorBackground, so the draw order within each
 * frame matters.
 */
package com.paypal.android.p2pmobile.qrcode.generator.qrcode.finder.frame

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import com.google.zxing.qrcode.encoder.ByteMatrix
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrcFinderGenerator

/**
 * A draw implementation to render a rounded style finder frame of a QR Code.
 */
internal class RoundFinderFrameGenerator : QrcFinderGenerator {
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

        // top / left rect
        canvas.drawRect(
            RectF(
                0f + quietZone,
                6f * size + quietZone,
                7f * size + quietZone,
                7f * size + quietZone,
            ),
            paint,
        )
        // Right column of the top-left frame, spanning x 6..7 and y 0..7 in modules; the strip
        // before it is the bottom row, y 6..7.
        canvas.drawRect(
            RectF(
                6f * size + quietZone,
                0f + quietZone,
                7f * size + quietZone,
                7f * size + quietZone,
            ),
            paint,
        )
        // The outer strips start at 2.3 modules rather than 2.5, where the wedge's circle meets
        // the edge. They overlap the wedge by 0.2 modules so no gap shows at the seam, and the
        // left strip ends at 6.3 so it overlaps the bottom row.
        canvas.drawRect(
            RectF(
                0f + quietZone,
                2f * size + 0.3f * size + quietZone,
                1f * size + quietZone,
                6.3f * size + quietZone,
            ),
            paint,
        )
        canvas.drawRect(
            RectF(
                2f * size + 0.3f * size + quietZone,
                0f + quietZone,
                7.0f * size + quietZone,
                1f * size + quietZone,
            ),
            paint,
        )
        // Android measures angles clockwise from the positive x axis, so start 180 with sweep 90
        // covers the upper-left quarter of a 5-module circle centred at (2.5, 2.5); useCenter true
        // fills it as a wedge.
        canvas.drawArc(
            RectF(0f + quietZone, 0f + quietZone, 5f * size + quietZone, 5f * size + quietZone),
            180.0f,
            90.0f,
            true,
            paint,
        )
        // The 3-module disc at the same centre turns the wedge into a ring from radius 1.5 to 2.5
        // modules. It also paints over anything already drawn inside that disc, including the
        // frame interior, so it must come after the wedge.
        paint.color = colorBackground
        canvas.drawArc(
            RectF(1f * size + quietZone, 1f * size + quietZone, 4f * size + quietZone, 4f * size + quietZone),
            0.0f,
            360.0f,
            true,
            paint,
        )

        // top / right rect
        paint.color = colorCode
        // With matrix.width 25 and size 10, this frame spans modules 18 to 25 horizontally, x
        // 180..250 plus quietZone. The colour reset just above keeps these strips from taking the
        // previous disc's background colour.
        canvas.drawRect(
            RectF(
                (matrix.width - 7f) * size + quietZone,
                6f * size + quietZone,
                matrix.width.toFloat() * size + quietZone,
                7f * size + quietZone,
            ),
            paint,
        )
        canvas.drawRect(
            RectF(
                (matrix.width - 7f) * size + quietZone,
                0f + quietZone,
                (matrix.width - 6f) * size + quietZone,
                7f * size + quietZone,
            ),
            paint,
        )
        canvas.drawRect(
            RectF(
                (matrix.width - 1f) * size + quietZone,
                2.3f * size + quietZone,
                matrix.width.toFloat() * size + quietZone,
                6f * size + 0.3f * size + quietZone,
            ),
            paint,
        )
        canvas.drawRect(
            RectF(
                (matrix.width - 7f) * size + quietZone,
                0f + quietZone,
                (matrix.width - 2.3f) * size + quietZone,
                1f * size + quietZone,
            ),
            paint,
        )
        // Start 0 with sweep -90 runs counter-clockwise from the right to the top, giving the
        // upper-right quarter around centre (width - 2.5, 2.5).
        canvas.drawArc(
            RectF(
                (matrix.width - 5f) * size + quietZone,
                0f + quietZone,
                matrix.width.toFloat() * size + quietZone,
                5f * size + quietZone,
            ),
            0.0f,
            -90.0f,
            true,
            paint,
        )
        paint.color = colorBackground
        canvas.drawArc(
            RectF(
                (matrix.width - 4f) * size + quietZone,
                1f * size + quietZone,
                (matrix.width - 1f) * size + quietZone,
                4f * size + quietZone,
            ),
            0.0f,
            360.0f,
            true,
            paint,
        )
        // Resets the colour so the bottom-left strips are not drawn in the background colour left
        // by the previous disc.
        paint.color = colorCode

        // bottom / left rect
        canvas.drawRect(
            RectF(
                0f + quietZone,
                (matrix.height - 7f) * size + quietZone,
                7f * size + quietZone,
                (matrix.height - 6f) * size + quietZone,
            ),
            paint,
        )
        canvas.drawRect(
            RectF(
                6f * size + quietZone,
                (matrix.height - 7f) * size + quietZone,
                7f * size + quietZone,
                matrix.height.toFloat() * size + quietZone,
            ),
            paint,
        )
        // Mirrors the top-left overlap: this left strip spans height - 6.7 to height - 2.3, and
        // the bottom strip spans x 2.3 to 6.3.
        canvas.drawRect(
            RectF(
                0f + quietZone,
                (matrix.height - 7f) * size + 0.3f * size + quietZone,
                1f * size + quietZone,
                (matrix.height - 2.3f) * size + quietZone,
            ),
            paint,
        )
        canvas.drawRect(
            RectF(
                2.3f * size + quietZone,
                (matrix.height - 1f) * size + quietZone,
                6.3f * size + quietZone,
                matrix.height.toFloat() * size + quietZone,
            ),
            paint,
        )
        // Start 180 with sweep -90 runs counter-clockwise from the left to the bottom, giving the
        // lower-left quarter around centre (2.5, height - 2.5).
        canvas.drawArc(
            RectF(
                0f + quietZone,
                (matrix.height - 5f) * size + quietZone,
                5f * size + quietZone,
                matrix.height.toFloat() * size + quietZone,
            ),
            180.0f,
            -90.0f,
            true,
            paint,
        )
        paint.color = colorBackground
        canvas.drawArc(
            RectF(
                1f * size + quietZone,
                (matrix.height - 4f) * size + quietZone,
                4f * size + quietZone,
                (matrix.height - 1f) * size + quietZone,
            ),
            0.0f,
            360.0f,
            true,
            paint,
        )
    }
}
