package com.paypal.android.p2pmobile.qrcode.generator.qrcode.body

import android.graphics.Canvas
import android.graphics.Paint

import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrcBodyGenerator

internal class CircleBodyGenerator : QrcBodyGenerator() {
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
            it.isAntiAlias = true
        }
        // Each module is a bitSize-wide cell offset by the quietZone margin; the circle sits at the
        // cell centre and its radius is scale times half a cell, so scale 1 just touches the cell
        // edges.
        canvas.drawCircle(
            (col + 0.5f) * bitSize + quietZone,
            (row + 0.5f) * bitSize + quietZone,
            scale * bitSize * 0.5f,
            paint
        )
    }
}
