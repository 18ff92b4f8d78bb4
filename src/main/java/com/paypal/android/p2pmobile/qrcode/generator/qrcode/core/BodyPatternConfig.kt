/*
 * Bundles the body module drawer, its size scale and its color; the defaults are circles at 0.8 in
 * black.
 */
package com.paypal.android.p2pmobile.qrcode.generator.qrcode.core

import android.graphics.Color

import com.paypal.android.p2pmobile.qrcode.generator.qrcode.body.CircleBodyGenerator

data class BodyPatternConfig @JvmOverloads constructor(
    val generator: QrcBodyGenerator = CircleBodyGenerator(),
    val scaleFactor: Float = 0.8f,
    val color: Int = Color.BLACK,
)
