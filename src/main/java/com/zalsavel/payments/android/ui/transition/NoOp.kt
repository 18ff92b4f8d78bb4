/*
 * Visibility transition whose appear and disappear steps each return a fresh ValueAnimator with no
 * target and no listener, so no view property changes; it only hands the framework an animator to
 * run for whatever duration the transition is given.
 */
package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.TransitionValues
import androidx.transition.Visibility

class NoOp : Visibility {
    constructor() : super()
    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    override fun onAppear(
        sceneRoot: ViewGroup,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? = ValueAnimator.ofFloat(0f, 1000f)

    override fun onDisappear(
        sceneRoot: ViewGroup,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? = ValueAnimator.ofFloat(0f, 1000f)
}
