/*
 * Typed contract that renders one render-options subtype into a nullable bitmap.
 */
package com.paypal.android.p2pmobile.qrcode.generator

import android.graphics.Bitmap

internal interface CodeBitmapGenerator<T : RenderOptions> {
    fun generateCode(options: T): Bitmap?
}
