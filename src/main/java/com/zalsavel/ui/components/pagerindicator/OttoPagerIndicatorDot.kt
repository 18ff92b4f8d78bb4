/*
 * Draws one pager-indicator dot as a horizontal, centered container holding a single oval child
 * view, and animates that child between the NORMAL, SELECTED, EDGE and HIDDEN states. Six
 * animators come from three animator resources, each resource loaded once with an
 * accelerate-decelerate interpolator and once with ReverseInterpolator. setState cancels all six,
 * picks the animation from the pair of stored and requested states, then stores the requested
 * state, so dotStates always holds the last state asked for. The color setters only affect
 * backgrounds built on later transitions.
 */
package com.zalsavel.ui.components.pagerindicator

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat
import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.components.pagerindicator.OttoPagerIndicatorDotStates.EDGE
import com.zalsavel.ui.components.pagerindicator.OttoPagerIndicatorDotStates.HIDDEN
import com.zalsavel.ui.components.pagerindicator.OttoPagerIndicatorDotStates.NORMAL
import com.zalsavel.ui.components.pagerindicator.OttoPagerIndicatorDotStates.SELECTED
import com.zalsavel.ui.extentions.cancelAnim
import com.zalsavel.ui.extentions.startAnim
import com.zalsavel.ui.extentions.startImmediateAnim
import com.zalsavel.ui.transitions.ReverseInterpolator

class OttoPagerIndicatorDot @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) :
        LinearLayoutCompat(context, attrs, defStyleAttr) {

    /**
     * Start delay in milliseconds, read from an integer resource and assigned to the edge, un-edge
     * and fade-in animators on the transitions that wait before starting.
     */
    private val animatorDelay100 =
            resources.getInteger(R.integer.animation_duration_100).toLong()
    /**
     * Each load of the same resource yields a separate Animator, so the two animators of a pair
     * can be cancelled and started independently.
     */
    private val animatorFadeIn = createAnimator(R.animator.pager_indicator_fade_animator)
    private val animatorFadeOut =
            createReverseAnimator(R.animator.pager_indicator_fade_animator)
    private val animatorSelected =
            createAnimator(R.animator.pager_indicator_select_animator)
    private val animatorUnselected =
            createReverseAnimator(R.animator.pager_indicator_select_animator)
    private val animatorEdged = createAnimator(R.animator.pager_indicator_edge_animator)
    private val animatorUnEdged =
            createReverseAnimator(R.animator.pager_indicator_edge_animator)

    /**
     * setState reads this to choose the transition before overwriting it; starting at NORMAL makes
     * the first call take a NORMAL branch.
     */
    var dotStates = NORMAL
    /**
     * Read only by initUI when it sizes the dot view.
     */
    private var unselectedDotDiameterPx = resources.getDimensionPixelSize(
            R.dimen.pager_indicator_dot_default_unselected_diameter
    )

    private var selectedDotColor =
            ResourcesCompat.getColor(resources, R.color.borderAction, context.theme)
    private var unselectedDotColor =
            ResourcesCompat.getColor(resources, R.color.borderDivider, context.theme)

    /**
     * Every animation targets this view, so initUI must add it before the first setState.
     */
    private val dotView: View
        get() = getChildAt(0)

    /**
     * Runs after the property initializers above it, so initUI can read the animators, colors and
     * diameter; placed above them it would see them uninitialized.
     */
    init {
        initUI()
    }

    /**
     * The new color shows only when a later transition rebuilds the background through
     * getIndicatorDotBackground.
     */
    fun setSelectedDotColor(selectedDotColor: Int) {
        this.selectedDotColor = selectedDotColor
    }

    fun setUnSelectedDotColor(unselectedDotColor: Int) {
        this.unselectedDotColor = unselectedDotColor
    }

    fun setUnselectedDotDiameterPx(unselectedDotDiameterPx: Int) {
        this.unselectedDotDiameterPx = unselectedDotDiameterPx
    }

    private fun animToSelected() {
        dotView.background = getIndicatorDotBackground(true)
        animatorSelected.startAnim(dotView)
    }

    private fun animToUnselected() {
        dotView.background = getIndicatorDotBackground(false)
        animatorUnselected.startAnim(dotView)
    }

    /**
     * Called first in setState so no animator from an earlier transition keeps running against the
     * new one.
     */
    private fun cancelAllAnim() {
        animatorUnselected.cancelAnim()
        animatorSelected.cancelAnim()
        animatorEdged.cancelAnim()
        animatorUnEdged.cancelAnim()
        animatorFadeIn.cancelAnim()
        animatorFadeOut.cancelAnim()
    }

    private fun createAnimator(animatorResId: Int): Animator {
        return (AnimatorInflater.loadAnimator(context, animatorResId)).apply {
            interpolator = AccelerateDecelerateInterpolator()
        }
    }

    private fun createReverseAnimator(animatorResId: Int): Animator {
        return (AnimatorInflater.loadAnimator(context, animatorResId)).apply {
            interpolator = ReverseInterpolator()
        }
    }

    /**
     * Builds a fresh oval drawable on every call from the current color fields, so a color set
     * earlier takes effect on the next call.
     */
    private fun getIndicatorDotBackground(isSelected: Boolean): Drawable {
        val background = GradientDrawable()
        background.shape = GradientDrawable.OVAL
        if (isSelected) {
            background.setColor(selectedDotColor)
        } else {
            background.setColor(unselectedDotColor)
        }
        return background
    }

    private fun initUI() {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val childView = View(context).apply {
            layoutParams =
                    LayoutParams(unselectedDotDiameterPx, unselectedDotDiameterPx)
            background = getIndicatorDotBackground(false)
        }

        addView(childView)
        // dotStates is still NORMAL here, so this takes the NORMAL to NORMAL branch and starts the
        // unselected animation on the new dot.
        setState(dotStates)
    }

    /**
     * Replaces this container's layout params; the child dot's params are set only in initUI.
     */
    fun setSize(size: Int) {
        layoutParams = LayoutParams(size, size)
    }

    fun setState(newState: OttoPagerIndicatorDotStates) {
        cancelAllAnim()

        // Branches on the previous state; dotStates is overwritten only after the animations are
        // started.
        when (dotStates) {
            NORMAL -> {
                when (newState) {
                    NORMAL -> {
                        animToUnselected()
                    }
                    SELECTED -> {
                        animToSelected()
                    }
                    EDGE -> {
                        // Setting startDelay changes the shared animator, so the delay stays on it
                        // for later starts as well.
                        animatorEdged.apply {
                            startDelay = animatorDelay100
                        }.startAnim(dotView)
                    }
                    HIDDEN -> {
                        animatorFadeOut.startAnim(dotView)
                    }
                }
            }
            SELECTED -> {
                // Every exit from SELECTED swaps in the unselected background first; NORMAL and
                // SELECTED targets keep only this animation.
                animToUnselected()
                if (newState == EDGE) {
                    // Cancelled so the edge animation runs alone on top of the unselected
                    // background.
                    animatorUnselected.cancelAnim()
                    animatorEdged.startImmediateAnim(dotView)
                } else if (newState == HIDDEN) {
                    animatorFadeOut.startAnim(dotView)
                }
            }
            // Staying in EDGE starts nothing, though cancelAllAnim has already stopped any running
            // animation.
            EDGE -> {
                when (newState) {
                    NORMAL -> {
                        animatorUnEdged.apply {
                            startDelay = animatorDelay100
                        }.startAnim(dotView)
                    }
                    SELECTED -> {
                        animToSelected()
                    }
                    HIDDEN -> {
                        animatorFadeOut.startAnim(dotView)
                    }
                    else -> {
                        //ignored
                    }
                }
            }
            HIDDEN -> {
                when (newState) {
                    NORMAL -> {
                        animatorUnEdged.startImmediateAnim(dotView)
                        animatorFadeIn.apply {
                            startDelay = animatorDelay100
                        }.startAnim(dotView)
                    }
                    SELECTED -> {
                        animatorFadeIn.startImmediateAnim(dotView)
                        animToSelected()
                    }
                    EDGE -> {
                        animatorEdged.apply {
                            startDelay = animatorDelay100
                        }.startImmediateAnim(dotView)
                        // HIDDEN to EDGE gives the fade-in the same delay as the edge animator.
                        animatorFadeIn.startDelay = animatorDelay100
                        animatorFadeIn.startAnim(dotView)
                    }
                    else -> {
                        //ignored
                    }
                }
            }
        }
        // Stored even when no animation was started, as for EDGE to EDGE.
        dotStates = newState
    }
}
