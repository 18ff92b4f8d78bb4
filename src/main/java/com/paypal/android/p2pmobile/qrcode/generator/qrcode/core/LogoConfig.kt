/*
 * Pairs a logo drawer with a nullable bitmap, which has no default, and a scale factor defaulting
 * to 1.
 */
package com.paypal.android.p2pmobile.qrcode.generator.qrcode.core

import android.graphics.Bitmap

import com.paypal.android.p2pmobile.qrcode.generator.qrcode.logo.QrcLogoGeneratorImpl

data class LogoConfig(
    val generator: QrcLogoGenerator = QrcLogoGeneratorImpl(),
    val bitmap: Bitmap?,
    val scaleFactor: Float = 1f,
)
