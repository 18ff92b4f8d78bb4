/*
 * Pairs a finder-pattern drawer with its color, defaulting to a round frame drawer in black.
 */
package com.paypal.android.p2pmobile.qrcode.generator.qrcode.core

import android.graphics.Color

import com.paypal.android.p2pmobile.qrcode.generator.qrcode.finder.frame.RoundFinderFrameGenerator

data class FinderPatternConfig @JvmOverloads constructor(
    val generator: QrcFinderGenerator = RoundFinderFrameGenerator(),
    val color: Int = Color.BLACK,
)
