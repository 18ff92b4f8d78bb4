package com.zalsavel.payments.android.ui.payment

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Repeats a drawable over the whole bounds, like a wallpaper pattern.
 */
internal class TileDrawable(drawable: Drawable, tileMode: Shader.TileMode) : Drawable() {

    private val paint = Paint().apply {
        shader = BitmapShader(drawable.toBitmap(), tileMode, tileMode)
    }

    private fun Drawable.toBitmap(): Bitmap {
        // A drawable without an intrinsic size reports -1. Raising it to 1 keeps createBitmap from
        // throwing on a zero or negative size.
        val width = intrinsicWidth.coerceAtLeast(1)
        val height = intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Bounds are set to the bitmap size so that draw fills the bitmap exactly.
        setBounds(0, 0, width, height)
        draw(Canvas(bitmap))
        return bitmap
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
