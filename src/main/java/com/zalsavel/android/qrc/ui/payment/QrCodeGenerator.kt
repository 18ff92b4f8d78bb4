/*
 * Renders a drawable into a square ARGB bitmap with the given side. A BitmapDrawable returns its
 * own bitmap instead, ignoring size.
 */
package com.zalsavel.android.qrc.ui.payment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

internal fun Drawable.toBitmap(size: Int): Bitmap {
    if (this is BitmapDrawable) {
        return this.bitmap
    }

    val bitmap: Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)

    return bitmap
}
