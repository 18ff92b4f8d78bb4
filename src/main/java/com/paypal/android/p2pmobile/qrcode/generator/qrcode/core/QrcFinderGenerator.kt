package com.paypal.android.p2pmobile.qrcode.generator.qrcode.core

import android.graphics.Canvas

import com.google.zxing.qrcode.encoder.ByteMatrix

/**
 * Draws one part (frame or body) of the three finder patterns of a QR Code.
 */
interface QrcFinderGenerator {
    /**
     * Draws onto the given canvas; the matrix gives the modules of the code.
     */
    fun draw(
        matrix: ByteMatrix,
        size: Float,
        quietZone: Float,
        colorBackground: Int,
        colorCode: Int,
        canvas: Canvas,
    )
}
