package com.paypal.android.p2pmobile.qrcode.generator.qrcode.body

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrcBodyGenerator

internal class SquareBodyGenerator : QrcBodyGenerator() {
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
        // The rectangle spans exactly one bitSize-wide cell shifted by the quietZone margin, so
        // adjacent dark modules merge without gaps.
        val bitRect = RectF(
            col * bitSize + quietZone,
            row * bitSize + quietZone,
            (col + 1) * bitSize + quietZone,
            (row + 1) * bitSize + quietZone,
        )

        val paint = Paint()
        paint.color = color
        paint.style = Paint.Style.FILL
        // Anti-aliasing is off so neighbouring squares share crisp edges.
        paint.isAntiAlias = false
        canvas.drawRect(bitRect, paint)
    }
}
