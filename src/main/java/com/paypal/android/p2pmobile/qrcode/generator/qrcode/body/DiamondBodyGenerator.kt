/*
 * Draws one dark module as a full square cell, then cuts a pie quarter of radius half a cell from
 * each corner in the background color. The four cutouts meet at the edge midpoints, leaving a
 * four-pointed shape with concave sides.
 */
package com.paypal.android.p2pmobile.qrcode.generator.qrcode.body

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrcBodyGenerator

internal class DiamondBodyGenerator : QrcBodyGenerator() {
    override fun drawPattern(
        row: Int,
        col: Int,
        bitSize: Float,
        quietZone: Float,
        backgroundColor: Int,
        color: Int,
        scale: Float,
        canvas: Canvas,
    ) {
        val paint = Paint().also {
            it.color = color
            it.style = Paint.Style.FILL
            it.isAntiAlias = false
        }
        // Draw the square first
        canvas.drawRect(
            /* left = */ col * bitSize + quietZone,
            /* top = */ row * bitSize + quietZone,
            /* right = */ (col + 1) * bitSize + quietZone,
            /* bottom = */ (row + 1) * bitSize + quietZone,
            paint,
        )

        // then draw 4 quadrants to create diamond shape
        paint.color = backgroundColor
        // Android angles run clockwise from three o'clock, so this pie centred on the cell's
        // top-left corner sweeps 0 to 90 degrees down and right, into the cell, and removes that
        // corner.
        canvas.drawArc(
            RectF((col - 0.5f) * bitSize + quietZone, (row - 0.5f) * bitSize + quietZone, (col + 0.5f) * bitSize + quietZone, (row + 0.5f) * bitSize + quietZone),
            0f,
            90f,
            true,
            paint
        )

        // Centred on the top-right corner; 90 to 180 degrees points down and left, into the cell.
        canvas.drawArc(
            RectF((col + 0.5f) * bitSize + quietZone, (row - 0.5f) * bitSize + quietZone, (col + 1.5f) * bitSize + quietZone, (row + 0.5f) * bitSize + quietZone),
            90f,
            90f,
            true,
            paint
        )

        // Centred on the bottom-right corner; 180 to 270 degrees points up and left.
        canvas.drawArc(
            RectF((col + 0.5f) * bitSize + quietZone, (row + 0.5f) * bitSize + quietZone, (col + 1.5f) * bitSize + quietZone, (row + 1.5f) * bitSize + quietZone),
            180f,
            90f,
            true,
            paint
        )

        // Centred on the bottom-left corner; 270 to 360 degrees points up and right.
        canvas.drawArc(
            RectF((col - 0.5f) * bitSize + quietZone, (row + 0.5f) * bitSize + quietZone, (col + 0.5f) * bitSize + quietZone, (row + 1.5f) * bitSize + quietZone),
            270f,
            90f,
            true,
            paint
        )
    }
}
