/*
 * Slide transition with one edge for appearing views and another for disappearing ones. Both XML
 * attributes are read as integers 0 to 3 and mapped to gravities, and onAppear and onDisappear
 * each set the shared slideEdge just before delegating to Slide.
 */
package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.transition.Slide
import androidx.transition.TransitionValues
import com.zalsavel.payments.android.ui.R

/**
 * Extends the Slide transition to allow specifying two edges for slide transitions.
 */
class SlideInOut : Slide {

    /**
     * BOTTOM holds only with the no-argument constructor; in the XML constructor a missing
     * attribute reads as 0, which maps to START.
     */
    private var inEdge = Gravity.BOTTOM

    private var outEdge = Gravity.BOTTOM

    constructor() : super()

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        val attributes = context.obtainStyledAttributes(attr, R.styleable.SlideInOut)
        try {
            inEdge = attributes.getInteger(R.styleable.SlideInOut_inEdge, 0).toGravity()
            outEdge = attributes.getInteger(R.styleable.SlideInOut_outEdge, 0).toGravity()
        } finally {
            attributes.recycle()
        }
    }

    private fun Int.toGravity(): Int {
        // Any other integer throws AssertionError, so a bad attribute value fails during
        // inflation.
        return when (this) {
            0 -> Gravity.START
            1 -> Gravity.END
            2 -> Gravity.TOP
            3 -> Gravity.BOTTOM
            else -> throw AssertionError("Unknown value $this")
        }
    }

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // slideEdge is one property shared by both paths, so it is set on every call right before
        // super reads it.
        slideEdge = inEdge
        return super.onAppear(sceneRoot, view, startValues, endValues)
    }

    override fun onDisappear(
        sceneRoot: ViewGroup,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        slideEdge = outEdge
        return super.onDisappear(sceneRoot, view, startValues, endValues)
    }
}
