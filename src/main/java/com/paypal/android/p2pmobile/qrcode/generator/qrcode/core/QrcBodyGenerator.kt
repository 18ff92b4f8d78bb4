package com.paypal.android.p2pmobile.qrcode.generator.qrcode.core

import android.graphics.Canvas
import android.graphics.RectF

import com.google.zxing.qrcode.encoder.ByteMatrix
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.isFinderBit

/**
 * Base class for QRC code body generator classes, each class should implement
 * [QrcBodyGenerator.drawPattern] method
 *
 * a "body" of the QR Code is the set of bits that do not include "finder" patterns
 *
 * @see QrcFinderGenerator
 */
abstract class QrcBodyGenerator {

    /**
     * After [ByteMatrix] is generated from given string the renderer finds every body bit ([ByteMatrix])
     * and calls this method to draw the bit on canvas
     *
     */
    abstract fun drawPattern(
        y: Int,
        x: Int,
        bitSize: Float,
        quietZone: Float,
        colorBackground: Int,
        colorCode: Int,
        scaleFactor: Float,
        canvas: Canvas
    )

    /**
     * Draws every set body bit, skipping finder bits and bits overlapping [logoRect]
     */
    fun draw(
        byteMatrix: ByteMatrix,
        bitSize: Float,
        quietZone: Float,
        colorCode: Int,
        scaleFactor: Float,
        colorBackground: Int,
        logoRect: RectF,
        canvas: Canvas
    ) {
        // Rows are the outer loop, but ByteMatrix.get takes (x, y), while isFinderBit takes (y, x,
        // width). Keep each argument order as written.
        for (y in 0 until byteMatrix.height)
            for (x in 0 until byteMatrix.width)
                // Only set bits outside the three finder areas are drawn here. Finder areas are
                // painted separately by the QrcFinderGenerator instances.
                if (byteMatrix.get(x, y) != 0.toByte() && !isFinderBit(y, x, byteMatrix.width)) {
                    // A bit's pixel box is offset by quietZone. For example, with bitSize 10 and
                    // quietZone 40, bit (x=2, y=0) spans 60..70 horizontally and 40..50
                    // vertically.
                    val bitRect = RectF(
                        quietZone + x * bitSize,
                        quietZone + y * bitSize,
                        quietZone + (x + 1) * bitSize,
                        quietZone + (y + 1) * bitSize
                    )
                    // intersect is true for any overlap, even a partial one, so a bit touching the
                    // logo edge is skipped. An empty logoRect never intersects, so every body bit
                    // is drawn.
                    if (!bitRect.intersect(logoRect))
                        drawPattern(
                            y,
                            x,
                            bitSize,
                            quietZone,
                            colorBackground,
                            colorCode,
                            scaleFactor,
                            canvas
                        )
                }
    }
}
