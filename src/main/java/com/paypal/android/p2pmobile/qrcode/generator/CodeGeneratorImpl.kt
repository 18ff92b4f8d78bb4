/*
 * Picks a bitmap generator from the runtime type of the options: barcode options go to
 * BarcodeGenerator and QR options to QrCodeGenerator. Any other options return null without
 * rendering anything.
 */
package com.paypal.android.p2pmobile.qrcode.generator

import android.graphics.Bitmap

import com.paypal.android.p2pmobile.qrcode.generator.barcode.BarCodeRenderOptions
import com.paypal.android.p2pmobile.qrcode.generator.barcode.BarcodeGenerator
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrCodeGenerator
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrCodeRenderOptions

internal class CodeGeneratorImpl : CodeGenerator {
    override fun generate(options: RenderOptions): Bitmap? {
        val bitmapGenerator:CodeBitmapGenerator<*> = when (options) {
            is BarCodeRenderOptions -> BarcodeGenerator()
            is QrCodeRenderOptions -> QrCodeGenerator()
            else -> return null
        }

        // The star-projected generator cannot take an argument, so it is cast, and each when
        // branch pairs a generator with the options type it matched.
        return (bitmapGenerator as CodeBitmapGenerator<RenderOptions>)
            .generateCode(options)
    }
}
