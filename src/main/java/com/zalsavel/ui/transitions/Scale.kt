/*
 * Animates a view's scaleX and scaleY between a start and an end scale during an AndroidX
 * transition. Each capture method stores either its configured scale or, when that scale is -1,
 * the view's own current scale. createAnimator reads both maps, builds the end map itself if the
 * framework passes none, and plays one animator per axis together. The view's scale from before
 * the animation is kept in view tags and put back when each animator ends.
 */
package com.zalsavel.ui.transitions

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
import com.zalsavel.android.sdk.core.R

/**
 * Both capture methods write under these two keys, so createAnimator reads start and end values
 * the same way.
 */
private const val PROPNAME_SCALE_X = "zalsavel:transition:scale:x"

private const val PROPNAME_SCALE_Y = "zalsavel:transition:scale:y"

class Scale : Transition {
    // -1 means "use the view's current scale"
    private var startScale: Float = -1f
    private var endScale: Float = -1f

    constructor() : super()
    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        // A missing attribute yields -1, which keeps the view's current scale; recycle runs in
        // finally even if a read throws.
        val attributes = context.obtainStyledAttributes(attr, R.styleable.Scale)
        try {
            startScale = attributes.getFloat(R.styleable.Scale_startScale, -1f)
            endScale = attributes.getFloat(R.styleable.Scale_endScale, -1f)
        } finally {
            attributes.recycle()
        }
    }

    fun setStartScale(scale: Float) {
        startScale = scale
    }

    fun setEndScale(scale: Float) {
        endScale = scale
    }

    /**
     * One endScale applies to both axes; with the -1 default each axis keeps its own current
     * value, so a view at 1.2 by 0.8 stays at 1.2 by 0.8.
     */
    override fun captureEndValues(transitionValues: TransitionValues) {
        transitionValues.values[PROPNAME_SCALE_X] =
                if (endScale == -1f) transitionValues.view.scaleX else endScale
        transitionValues.values[PROPNAME_SCALE_Y] =
                if (endScale == -1f) transitionValues.view.scaleY else endScale
    }

    override fun captureStartValues(transitionValues: TransitionValues) {
        transitionValues.values[PROPNAME_SCALE_X] =
                if (startScale == -1f) transitionValues.view.scaleX else startScale
        transitionValues.values[PROPNAME_SCALE_Y] =
                if (startScale == -1f) transitionValues.view.scaleY else startScale
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        if (startValues == null) {
            return null
        }
        // A missing or non-Float entry gives no animator rather than a guessed scale.
        val startScaleX = startValues.values[PROPNAME_SCALE_X] as Float? ?: return null
        val startScaleY = startValues.values[PROPNAME_SCALE_Y] as Float? ?: return null

        // When the framework supplies no end values, they are captured now from the start view, so
        // they hold endScale or the view's present scale.
        val endValuesActual = endValues ?: TransitionValues(startValues.view).also { captureEndValues(it) }

        val endScaleX = endValuesActual.values[PROPNAME_SCALE_X] as Float? ?: return null
        val endScaleY = endValuesActual.values[PROPNAME_SCALE_Y] as Float? ?: return null

        return createAnimator(startValues.view, startScaleX, endScaleX, startScaleY, endScaleY)
    }

    private fun createAnimator(view: View, startScaleX: Float, endScaleX: Float, startScaleY: Float, endScaleY: Float): Animator? {
        // Example: startScale 0.5 with endScale -1 on a view at scale 1 animates 0.5 to 1; with
        // both at -1 the values match and nothing runs.
        if (startScaleX == endScaleX && startScaleY == endScaleY) {
            return null
        }
        // These tags hold the scale from before the animation, which the end listeners put back.
        view.setTag(R.id.scale_transition_saved_scale_x, view.scaleX)
        view.setTag(R.id.scale_transition_saved_scale_y, view.scaleY)

        // Set at once so the view shows the start scale before the animator's first frame, for
        // example during a start delay.
        view.scaleX = startScaleX
        view.scaleY = startScaleY

        val scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", startScaleX, endScaleX).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Restores the scale saved before the animation, not endScale, and falls back
                    // to 1 if the tag is missing.
                    view.scaleX = view.getTag(R.id.scale_transition_saved_scale_x) as Float? ?: 1f
                }
            })
        }

        val scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", startScaleY, endScaleY).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.scaleY = view.getTag(R.id.scale_transition_saved_scale_y) as Float? ?: 1f
                }
            })
        }

        return AnimatorSet().apply {
            playTogether(scaleXAnim, scaleYAnim)
        }
    }
}
