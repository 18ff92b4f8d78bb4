/*
 * Slides an appearing view vertically into place from an offset. captureStartValues records
 * translationY in the start snapshot. onAppear reads it back, using 0f when there is no snapshot
 * or entry, and animates from that value plus delta to the value itself.
 */
package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import androidx.transition.Visibility
import com.zalsavel.payments.android.ui.R

/**
 * Slides the view in on appear, starting from a vertical offset of [delta] pixels.
 */
class SlideIn : Visibility {

    var delta = 0f

    constructor() : super()

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        val attributes = context.obtainStyledAttributes(attr, R.styleable.SlideIn)
        try {
            delta = attributes.getDimension(R.styleable.SlideIn_deltaY, 0f)

        } finally {
            attributes.recycle()
        }
    }

    private fun createAnimator(
        view: View,
        startValue: Float,
        endValue: Float
    ): Animator {

        // The current translationY is kept in a tag before the jump to startValue so the cancel
        // listener can restore it; a finished animation stays at endValue.
        view.setTag(R.id.slide_transition_in_saved_transition_y, view.translationY)
        view.translationY = startValue

        return ObjectAnimator.ofFloat(view, "translationY", startValue, endValue).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    val translationY =
                        view.getTag(R.id.slide_transition_in_saved_transition_y) as Float
                    view.translationY = translationY
                }
            })
        }
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        // The base call runs first so Visibility still records the data it uses to decide whether
        // a view appears or disappears.
        super.captureStartValues(transitionValues)
        transitionValues.values["zalsavel:transition:translation:value"] =
            transitionValues.view.translationY
    }

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        val value =
            startValues?.values?.get("zalsavel:transition:translation:value") as Float? ?: 0f
        // A zero delta or null view yields no animator. Example: delta 48 px and a recorded
        // translation of 0 animate translationY from 48 to 0.
        return if (delta != 0f && view != null) {
            createAnimator(
                view,
                value + delta,
                value
            )
        } else {
            null
        }
    }
}
