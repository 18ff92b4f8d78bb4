/*
 * Slides a view vertically into place when it appears, as part of a Visibility transition.
 * captureStartValues records the view's translationY, and onAppear treats that value as the
 * resting position. It starts the view delta pixels away from it and animates translationY back. A
 * delta of 0 produces no animation.
 */
package com.zalsavel.ui.transitions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import androidx.transition.Visibility
import com.zalsavel.android.sdk.core.R

private const val PROPNAME_TRANSLATION = "zalsavel:transition:translation:value"

class SlideIn : Visibility {
    private var delta = 0f

    constructor() : super()
    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        val attributes = context.obtainStyledAttributes(attr, R.styleable.SlideIn)
        try {
            // getDimension converts the dimension to pixels; a missing attribute leaves delta at
            // 0, which turns the slide off.
            delta = attributes.getDimension(R.styleable.SlideIn_deltaY, 0f)
        } finally {
            attributes.recycle()
        }
    }

    fun setDelta(delta: Float) {
        this.delta = delta
    }

    private fun createAnimator(view: View, startValue: Float, endValue: Float): Animator {
        // The translation from before the animation is saved so that a cancel can put it back.
        view.setTag(R.id.slide_transition_in_saved_transition_y, view.translationY)

        view.translationY = startValue
        return ObjectAnimator.ofFloat(view, "translationY", startValue, endValue).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    // Only a cancel restores the saved value; a normal end leaves the view at
                    // endValue.
                    view.translationY = view.getTag(R.id.slide_transition_in_saved_transition_y) as Float
                }
            })
        }
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        transitionValues.values[PROPNAME_TRANSLATION] = transitionValues.view.translationY
    }

    override fun onAppear(sceneRoot: ViewGroup?, view: View?, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        // The recorded translation becomes the target, and 0 is used when nothing was captured.
        val endValue = startValues?.values?.get(PROPNAME_TRANSLATION) as Float? ?: 0f
        view ?: return null

        // Example: with delta 40 and a resting translation of 0, the view moves from 40 to 0.
        if (delta != 0f) {
            val startValue = delta + endValue
            return createAnimator(view, startValue, endValue)
        }
        return null
    }
}
