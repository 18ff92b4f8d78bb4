/*
 * Settings for a one-dimensional barcode: the text to encode, the pixel size (height defaults to
 * width), the error-correction hint, and the ARGB colours for bars and background.
 */
package com.paypal.android.p2pmobile.qrcode.generator.barcode

import android.graphics.Color
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.paypal.android.p2pmobile.qrcode.generator.RenderOptions

data class BarCodeRenderOptions(
        val value: String?,
        val width: Int,
        val height: Int = width,
        val errorCorrectionLevel: ErrorCorrectionLevel? = ErrorCorrectionLevel.M,
        val colorCode: Int = Color.BLACK,
        val colorBackground: Int = Color.WHITE
) : RenderOptions
