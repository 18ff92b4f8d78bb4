package com.zalsavel.android.qrc.ui.payment

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.zalsavel.android.qrc.sdk.api.R
import com.paypal.android.p2pmobile.qrcode.generator.CodeGeneratorImpl
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.LogoConfig
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrCodeRenderOptions

/**
 * A helper class for generating QR codes with a logo.
 */
internal abstract class CachedQrCodeGenerator(
  private val context: Context,
  @DrawableRes private val logoRes: Int
) {

  private val codeGenerator = CodeGeneratorImpl()
  private var qrCode: Bitmap? = null

  /**
   * Attempts to generate a QR-code.
   * If a cached QR-code exists and has not been released, it is returned instead.
   * Returns null if the logo could not be loaded.
   */
  fun create(payload: String, sizeInPixels: Int): Bitmap? {
    // A local copy is needed so the null check smart-casts, because the property is a mutable var.
    val qrCode = qrCode
    if (qrCode != null) {
      return qrCode
    }

    // The logo is scaled to this fixed dimension, which does not depend on sizeInPixels.
    val logoSize = context.resources.getDimensionPixelSize(R.dimen.qrc_payment_qrc_code_logo_size)

    // If the drawable or its bitmap is null, the let block is skipped and create returns null.
    return ResourcesCompat.getDrawable(context.resources, logoRes, null)
      ?.toBitmap(logoSize)
      ?.let {
        val logoConfig = LogoConfig(bitmap = it)
        val qrPayBlack = ContextCompat.getColor(context, R.color.black)
        val qrPayWhite = ContextCompat.getColor(context, R.color.silicon00)
        val options =
          QrCodeRenderOptions(value = payload, width = sizeInPixels, colorCode = qrPayBlack,
            colorBackground = qrPayWhite, logoConfig = logoConfig)

        return codeGenerator.generate(options).also { this.qrCode = it }
      }
  }

  /**
   * Release the cached QR-code, if any.
   */
  fun release() {
    // Recycling frees the bitmap's pixels, so a bitmap returned earlier must not be used after
    // release.
    qrCode?.recycle()
    qrCode = null
  }
}
