/*
 * Draws an optional logo bitmap centred on the QR code and returns its bounds. draw uses the
 * smaller of the configured scaleFactor and a cap from getMaxLogoScale. That cap starts from
 * getMaxScaleForErrorCorrectionLevel, fits the logo to the code area and clamps it to the band
 * between the corner finder regions. With no bitmap, or a scale that rounds a side down to zero,
 * nothing is drawn and an empty RectF is returned.
 */
package com.paypal.android.p2pmobile.qrcode.generator.qrcode.logo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

import com.paypal.android.p2pmobile.qrcode.generator.qrcode.percentDataRemoveAllowed
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.LogoConfig
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrCodeRenderOptions
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrcErrorCorrectionLevel
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrcLogoGenerator
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * A draw implementation to render a logo in a QR Code.
 */
internal class QrcLogoGeneratorImpl : QrcLogoGenerator {
    override fun draw(
        options: QrCodeRenderOptions,
        size: Float,
        matrixWidth: Int,
        quietZone: Float,
        canvas: Canvas,
    ): RectF {
        val paint = Paint()
        paint.isAntiAlias = true

        val logoConfig: LogoConfig? = options.logoConfig
        var logoRectF = RectF()
        if (logoConfig?.bitmap != null) {
            // The code area passed in excludes the quiet zone on both sides; getMaxLogoScale adds
            // quietZone back when it places its rectangle.
            val scaleValue = Math.min(
                logoConfig.scaleFactor,
                getMaxLogoScale(
                    logoConfig.bitmap,
                    size,
                    matrixWidth,
                    logoConfig.scaleFactor,
                    options.errorCorrectionLevel,
                    options.width - 2 * quietZone,
                    options.height - 2 * quietZone,
                    quietZone,
                ),
            )
            val scaledWidth = (logoConfig.bitmap.width * scaleValue).toInt()
            val scaledHeight = (logoConfig.bitmap.height * scaleValue).toInt()

            // toInt truncates, so a scale such as 0.004 on a 200-pixel logo gives 0, and the
            // method returns before a zero-sized bitmap is requested.
            if (scaledHeight <= 0 || scaledWidth <= 0) {
                return logoRectF
            }

            val logoScaled = Bitmap.createScaledBitmap(
                logoConfig.bitmap,
                scaledWidth,
                scaledHeight,
                true,
            )

            // The logo is centred on the full options width and height: a width of 300 and a
            // 60-pixel logo give a left edge of 120.
            canvas.drawBitmap(
                logoScaled,
                ((options.width - logoScaled.width) * 0.5f),
                ((options.height - logoScaled.height) * 0.5f),
                paint,
            )

            // Same bounds as the bitmap just drawn.
            logoRectF = RectF(
                ((options.width - logoScaled.width) * 0.5f),
                ((options.height - logoScaled.height) * 0.5f),
                ((options.width + logoScaled.width) * 0.5f),
                ((options.height + logoScaled.height) * 0.5f),
            )
        }
        return logoRectF
    }

    private fun getMaxLogoScale(
        logo: Bitmap,
        size: Float,
        matrixWidth: Int,
        maxScale: Float,
        errorCorrectionLevel: QrcErrorCorrectionLevel,
        qrSizeWidth: Float,
        qrSizeHeight: Float,
        quietZone: Float,
    ): Float {
        val maxScaleBasedOnErrorCorrection = getMaxScaleForErrorCorrectionLevel(
            logo,
            size,
            matrixWidth,
            maxScale,
            errorCorrectionLevel,
        )

        // Neither side may exceed the code area; the rectangle is then centred within that area.
        val finalLogoWidth = min(logo.width * maxScaleBasedOnErrorCorrection, qrSizeWidth)
        val finalLogoHeight = min(logo.height * maxScaleBasedOnErrorCorrection, qrSizeHeight)
        val scaledLogoRectF = RectF(
            ((qrSizeWidth - finalLogoWidth) * 0.5f) + quietZone,
            ((qrSizeHeight - finalLogoHeight) * 0.5f) + quietZone,
            ((qrSizeWidth + finalLogoWidth) * 0.5f) + quietZone,
            ((qrSizeHeight + finalLogoHeight) * 0.5f) + quietZone,
        )

        // The band leaves the first and last eight modules of each axis to the finder patterns.
        // With matrixWidth 25, size 10 and quietZone 20 it runs from 100 to 190, so a 200-pixel
        // logo centred at 45..245 is clamped to 100..190.
        val logoBandStart = size * 8f + quietZone
        val logoBandEnd = (matrixWidth - 8) * size + quietZone

        // Each edge is clamped to the band between logoBandStart and logoBandEnd. If the logo is
        // smaller than the band, its edges stay where they are.
        scaledLogoRectF.bottom = max(logoBandStart, scaledLogoRectF.bottom).coerceAtMost(scaledLogoRectF.bottom)
            .coerceAtMost(logoBandEnd)

        scaledLogoRectF.right = max(logoBandStart, scaledLogoRectF.right).coerceAtMost(scaledLogoRectF.right)
            .coerceAtMost(logoBandEnd)
        scaledLogoRectF.top = max(logoBandStart, scaledLogoRectF.top)
            .coerceAtLeast(scaledLogoRectF.top.coerceAtMost(logoBandEnd))
        scaledLogoRectF.left = max(logoBandStart, scaledLogoRectF.left)
            .coerceAtLeast(scaledLogoRectF.left.coerceAtMost(logoBandEnd))

        // Taking the smaller ratio keeps the logo's aspect ratio; in the example above, 90 / 200
        // gives 0.45.
        return min(
            scaledLogoRectF.width() / logo.width,
            scaledLogoRectF.height() / logo.height,
        )
    }

    /**
     * Converts an error-correction budget into a linear scale. The module count minus 192 is
     * multiplied by percentDataRemoveAllowed and divided by 100. Its truncated square root gives a
     * side length in modules, from which two modules are removed, and that square's pixel area is
     * divided by the logo's pixel area. For matrixWidth 25, size 10, a 200×200 logo and a
     * percentage of 30: 433 × 30 / 100 = 129.9, root 11, (11 - 2) × 10 = 90, 8100 / 40000 =
     * 0.2025, root 0.45, then capped at maxScale.
     */
    private fun getMaxScaleForErrorCorrectionLevel(
        logo: Bitmap,
        size: Float,
        matrixWidth: Int,
        maxScale: Float,
        errorCorrectionLevel: QrcErrorCorrectionLevel,
    ): Float {
        val qrcTotalCodeWordsForVersion = (matrixWidth * matrixWidth) - 192
        val maxIndexForECLevel =
            sqrt((qrcTotalCodeWordsForVersion * errorCorrectionLevel.percentDataRemoveAllowed()) / 100f).toInt()
        val maxPixelAreaAvailableForLogo = ((maxIndexForECLevel - 2) * size).pow(2)
        val maxBlockCountAvailableForLogo = maxPixelAreaAvailableForLogo / (logo.width * logo.height)
        return min(maxScale, sqrt(maxBlockCountAvailableForLogo))
    }
}
