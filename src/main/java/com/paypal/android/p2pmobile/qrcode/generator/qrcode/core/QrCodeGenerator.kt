/*
 * Renders a text value as a styled QR code bitmap. generateCode validates the options, encodes the
 * value with ZXing into a margin-free ByteMatrix, derives module size and quiet zone from the
 * width and paints the background. It then draws onto one canvas in a fixed order (logo, finder
 * frame, finder body, body pattern), so later layers paint over earlier ones. If the result fails
 * isValidQRCode and the level is not H, the whole render is repeated at level H.
 */
package com.paypal.android.p2pmobile.qrcode.generator.qrcode.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log

import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.ByteMatrix
import com.google.zxing.qrcode.encoder.Encoder
import com.paypal.android.p2pmobile.qrcode.generator.CodeBitmapGenerator
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.isValidQRCode
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.toZxingErrorCorrectionLevel

class QrCodeGenerator : CodeBitmapGenerator<QrCodeRenderOptions> {

    /**
     * Each check throws IllegalStateException with its message, so invalid options abort before
     * any encoding or drawing. Colors are compared as exact ints, so nearly identical colors still
     * pass.
     */
    private fun QrCodeRenderOptions.validate() {
        check(colorBackground != colorCode) {
            "colorBackground and colorCode cannot be same"
        }
        check(
            colorBackground != bodyPatternConfig.color &&
                colorBackground != finderFrameConfig.color &&
                colorBackground != finderBodyConfig.color
        ) {
            "colorBackground and pattern colors cannot be same"
        }
        // The range is inclusive at both ends, so 0.7 and 1.0 are accepted and the default 0.8
        // passes.
        check(bodyPatternConfig.scaleFactor in PATTERN_SCALE_RANGE) {
            "Pattern scale should in range of $PATTERN_SCALE_RANGE"
        }
    }

    /**
     * Encodes content as UTF-8 at the given level; input the encoder rejects with WriterException
     * is logged and yields null instead of propagating.
     */
    private fun getByteMatrix(
        content: String,
        errorCorrectionLevel: ErrorCorrectionLevel,
    ): ByteMatrix? =
        try {
            // MARGIN 0 asks for no quiet zone in the matrix because the margin is added here
            // through quietZone.
            val hashMap = hashMapOf(
                EncodeHintType.CHARACTER_SET to "UTF-8",
                EncodeHintType.ERROR_CORRECTION to errorCorrectionLevel,
                EncodeHintType.MARGIN to 0
            )
            Encoder.encode(
                content,
                errorCorrectionLevel,
                hashMap
            ).matrix
        } catch (e: WriterException) {
            Log.e(LOG_TAG, "$content could not be encode to QR code")
            null
        }

    /**
     * Returns null only when encoding fails; option errors throw from validate instead.
     */
    override fun generateCode(options: QrCodeRenderOptions): Bitmap? = with(options) {
        options.validate()

        val byteMatrix = getByteMatrix(
            this.value,
            this.errorCorrectionLevel.toZxingErrorCorrectionLevel()
        )
            ?: return null

        // Each side reserves two raw cells of margin, so the matrix fills the width minus four raw
        // cells. Example: width 100 and a 25-module matrix give rawBitSize 4, bitSize 3.36 and
        // quietZone 8, so 8 + 25 × 3.36 + 8 = 100.
        val rawBitSize = options.width / byteMatrix.width.toFloat()
        val bitSize = (options.width - 2 * 2 * rawBitSize) / byteMatrix.width.toFloat()
        val quietZone = 2 * rawBitSize

        val basePaint = Paint().also {
            it.color = colorBackground
            it.style = Paint.Style.FILL
        }

        // Only the bitmap uses height; every coordinate is derived from width, so when height
        // exceeds width the code sits in the top square and the rest stays background.
        val baseBitmap = Bitmap.createBitmap(
            /* width = */ options.width,
            /* height = */ options.height,
            /* config = */ Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(baseBitmap)

        canvas.drawColor(colorBackground)
        canvas.drawRect(
            0f,
            0f,
            options.width.toFloat(),
            options.height.toFloat(),
            basePaint
        )

        // The logo is drawn before the body so its returned rect can be passed on as logoRect; an
        // empty rect is used when there is no logo.
        val logoRect: RectF = if (this.logoConfig != null) {
            // A null rect from the logo generator also falls back to an empty rect.
            this.logoConfig.generator.draw(
                /* options = */ options,
                /* size = */ bitSize,
                /* matrixWidth = */ byteMatrix.width,
                /* quietZone = */ quietZone,
                /* canvas = */ canvas
            ) ?: RectF()
        } else RectF()

        // The finder body is drawn after the frame in its own color, so it lands on top wherever
        // the two overlap.
        options.finderFrameConfig.generator.draw(
            /* byteMatrix = */ byteMatrix,
            /* size = */ bitSize,
            /* quietZone = */ quietZone,
            /* backgroundColor = */ colorBackground,
            /* color = */ finderFrameConfig.color,
            /* canvas = */ canvas
        )

        options.finderBodyConfig.generator.draw(
            /* byteMatrix = */ byteMatrix,
            /* size = */ bitSize,
            /* quietZone = */ quietZone,
            /* backgroundColor = */ colorBackground,
            /* color = */ finderBodyConfig.color,
            /* canvas = */ canvas
        )

        // The body pattern is drawn last and is the only layer given logoRect and the pattern
        // scale factor.
        options.bodyPatternConfig.generator.draw(
            byteMatrix = byteMatrix,
            bitSize = bitSize,
            quietZone = quietZone,
            colorBackground = colorBackground,
            colorCode = bodyPatternConfig.color,
            scaleFactor = bodyPatternConfig.scaleFactor,
            logoRect = logoRect,
            canvas = canvas,
        )

        // Level H is never retried, so the recursion goes at most one level deep; the retry
        // re-validates, re-encodes and redraws from scratch and discards the first bitmap.
        return if (this.errorCorrectionLevel != QrcErrorCorrectionLevel.H && !baseBitmap.isValidQRCode(value)
        ) {
            generateCode(this.copy(errorCorrectionLevel = QrcErrorCorrectionLevel.H))
        } else baseBitmap
    }

    companion object {
        /**
         * Bounds checked by validate for bodyPatternConfig.scaleFactor.
         */
        private val PATTERN_SCALE_RANGE = 0.7f..1.0f
        private const val LOG_TAG: String = "QrCodeGenerator"
    }
}
