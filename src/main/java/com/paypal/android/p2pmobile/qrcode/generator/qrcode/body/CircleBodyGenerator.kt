package com.paypal.android.p2pmobile.qrcode.generator.qrcode.body

import android.graphics.Canvas
import android.graphics.Paint

import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrcBodyGenerator

internal class CircleBodyGenerator : QrcBodyGenerator() {
    override fun drawPattern(
        row: Int,
        col: Int,
        deltaX: Float,
        deltaY: Float,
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
        // Each module is a deltaX-wide cell offset by the deltaY margin; the circle sits at the
        // cell centre and its radius is scale times half a cell, so scale 1 just touches the cell
        // edges.
        canvas.drawCircle(
            (col + 0.5f) * deltaX + deltaY,
            (row + 0.5f) * deltaX + deltaY,
            scale * deltaX * 0.5f,
            paint
        )
    }
}
