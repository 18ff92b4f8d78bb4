package com.zalsavel.ui.transitions

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator

/**
 * A wrapper Interpolator that reverses the output of any Interpolator given
 */
class ReverseInterpolator(private val delegate: Interpolator = AccelerateDecelerateInterpolator()) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        // Maps the delegate's output v to 1 - v, so a curve running 0 to 1 runs 1 to 0 instead,
        // e.g. 0.25 becomes 0.75.
        return 1 - delegate.getInterpolation(input)
    }
}
