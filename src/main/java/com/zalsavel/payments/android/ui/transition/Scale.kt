/*
 * Scales views between two factors during a transition and then returns each view to the scale it
 * had when the animator was built. The capture methods store X and Y factors under two private
 * keys, taking the fixed start or end scale when set and the view's current scale otherwise.
 * createAnimator reads both pairs, capturing end values itself when the view has none, and the
 * private overload builds the two axis animators that play together.
 */
package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.Transition
import androidx.transition.TransitionValues
import com.zalsavel.payments.android.ui.R

/**
 * Animates the scale of the target views from a start scale to an end scale and then restores
 * their original scale when the animation ends.
 */
class Scale : Transition {

    private val PROP_SCALE_X = "zalsavel:transition:scale:x"
    private val PROP_SCALE_Y = "zalsavel:transition:scale:y"

    /**
     * -1f means unset, and the capture methods then record the view's own scale for that side.
     */
    var startScale = -1f
    var endScale = -1f

    constructor() : super()

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        val attributes = context.obtainStyledAttributes(attr, R.styleable.Scale)
        try {
            startScale = attributes.getFloat(R.styleable.Scale_startScale, -1f)
            endScale = attributes.getFloat(R.styleable.Scale_endScale, -1f)

        } finally {
            attributes.recycle()
        }
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        // The single endScale applies to both axes, so a set end scale always gives a uniform
        // factor.
        val scaleX = if (endScale != -1f) endScale else transitionValues.view.scaleX
        transitionValues.values.put(PROP_SCALE_X, scaleX)
        val scaleY = if (endScale != -1f) endScale else transitionValues.view.scaleY
        transitionValues.values.put(PROP_SCALE_Y, scaleY)
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        val scaleX = if (startScale != -1f) startScale else transitionValues.view.scaleX
        transitionValues.values.put(PROP_SCALE_X, scaleX)
        val scaleY = if (startScale != -1f) startScale else transitionValues.view.scaleY
        transitionValues.values.put(PROP_SCALE_Y, scaleY)
    }

    @Suppress("ReturnCount")
    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        if (startValues == null) return null

        // A missing or non-Float entry ends here with no animator, because each safe cast falls to
        // the elvis return.
        val startScaleX = startValues.values?.get(PROP_SCALE_X) as Float? ?: return null
        val startScaleY = startValues.values?.get(PROP_SCALE_Y) as Float? ?: return null

        var values: TransitionValues? = endValues
        // With no end snapshot, end values are built from the start view, so an unset endScale
        // makes the end equal the view's current scale.
        if (endValues == null) {
            values = TransitionValues(startValues.view)
            captureEndValues(values)
        }

        val endScaleX = values?.values?.get(PROP_SCALE_X) as Float? ?: return null
        val endScaleY = values?.values?.get(PROP_SCALE_Y) as Float? ?: return null

        return createAnimator(
            startValues.view,
            startScaleX,
            endScaleX,
            startScaleY,
            endScaleY
        )
    }

    @Suppress("ReturnCount")
    private fun createAnimator(
        view: View,
        startScaleX: Float,
        endScaleX: Float,
        startScaleY: Float,
        endScaleY: Float
    ): Animator? {
        // Equal pairs mean nothing would move, e.g. startScale 1 with endScale unset on a view
        // already at scale 1.
        if (startScaleX == endScaleX && startScaleY == endScaleY) {
            return null
        }

        // The current scale is saved in tags before the view is forced to the start factor, so
        // each end listener can restore it, falling back to 1f without a tag. Example: startScale
        // 0.8, endScale unset, view at 1.0 animates 0.8 to 1.0, then 1.0 is set again.
        view.setTag(R.id.scale_transition_saved_scale_x, view.scaleX)
        view.setTag(R.id.scale_transition_saved_scale_y, view.scaleY)
        view.scaleX = startScaleX
        view.scaleY = startScaleY

        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", startScaleX, endScaleX)
        scaleX.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val scale = view.getTag(R.id.scale_transition_saved_scale_x) as Float?
                view.scaleX = scale ?: 1f
            }
        })

        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", startScaleY, endScaleY)
        scaleY.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val scale = view.getTag(R.id.scale_transition_saved_scale_y) as Float?
                view.scaleY = scale ?: 1f
            }
        })

        val animator = AnimatorSet()
        animator.playTogether(scaleX, scaleY)
        return animator
    }
}
