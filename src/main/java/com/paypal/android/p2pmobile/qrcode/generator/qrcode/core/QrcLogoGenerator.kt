package com.paypal.android.p2pmobile.qrcode.generator.qrcode.core

import android.graphics.Canvas
import android.graphics.RectF

/**
 * Draws the logo of a QR Code and returns the area it covers, which the body leaves free.
 */
interface QrcLogoGenerator {
    /**
     * Returns null when no logo is drawn, so no area of the body is left free.
     */
    fun draw(
        options: QrCodeRenderOptions,
        size: Float,
        matrixWidth: Int,
        quietZone: Float,
        canvas: Canvas,
    ): RectF?
}
