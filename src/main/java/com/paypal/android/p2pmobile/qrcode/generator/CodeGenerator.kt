/*
 * Untyped entry point that turns any render options into a nullable bitmap.
 */
package com.paypal.android.p2pmobile.qrcode.generator

import android.graphics.Bitmap

internal interface CodeGenerator {
    fun generate(options: RenderOptions): Bitmap?
}
