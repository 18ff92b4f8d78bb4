/*
 * Helpers for QR code generation. One checks that a bitmap decodes back to the expected text. Two
 * test whether a module lies in a finder pattern. Two map the app's error-correction level to
 * ZXing's level and to an integer percentage.
 */
package com.paypal.android.p2pmobile.qrcode.generator.qrcode

import android.graphics.Bitmap

import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrcErrorCorrectionLevel

/**
 * Reads every pixel, binarises it and decodes it with ZXing. Any exception, including no code
 * found, yields false, and a decoded result counts only when its text equals content exactly.
 */
internal fun Bitmap.isValidQRCode(content: String): Boolean {
    return try {
        val pixels = IntArray(this.width * this.height)
        this.getPixels(pixels, 0, this.width, 0, 0, this.width, this.height)

        val source = RGBLuminanceSource(this.width, this.height, pixels)
        val bitmap = BinaryBitmap(HybridBinarizer(source))
        val result = MultiFormatReader().decode(bitmap)

        result.text == content
    } catch (ex: Exception) {
        false
    }
}

/**
 * Inner 3x3 block of each of the three finder patterns, e.g. size 21 gives rows or columns 16..18
 * for the far corners.
 */
internal fun isFinderBody(x: Int, y: Int, size: Int): Boolean {
    // For size 25, the far corners use rows or columns 20..22.
    return (x in 2..4 && y in 2..4) ||
            (x in 2..4 && y in (size - 5)..(size - 3)) ||
            (x in (size - 5)..(size - 3) && y in 2..4)
}
internal fun isFinderBit(x: Int, y: Int, size: Int): Boolean {
    // Covers the three 7x7 corner squares: x < 7 with y < 7, x < 7 with y from size - 7, and x
    // from size - 7 with y < 7. For size 21 the far range is 14..20.
    return (x < 7 && (y < 7 || y > size - 8)) || (x > size - 8 && y < 7)
}

internal fun QrcErrorCorrectionLevel.toZxingErrorCorrectionLevel(): ErrorCorrectionLevel {
    // The when covers every enum value without an else, so adding a level forces a new case here
    // and in percentDataRemoveAllowed.
    return when(this) {
        QrcErrorCorrectionLevel.L -> ErrorCorrectionLevel.L
        QrcErrorCorrectionLevel.M -> ErrorCorrectionLevel.M
        QrcErrorCorrectionLevel.Q -> ErrorCorrectionLevel.Q
        QrcErrorCorrectionLevel.H -> ErrorCorrectionLevel.H
    }
}

internal fun QrcErrorCorrectionLevel.percentDataRemoveAllowed(): Int {
    return when(this) {
        QrcErrorCorrectionLevel.L -> 5
        QrcErrorCorrectionLevel.M -> 12
        QrcErrorCorrectionLevel.Q -> 17
        QrcErrorCorrectionLevel.H -> 21
    }
}
