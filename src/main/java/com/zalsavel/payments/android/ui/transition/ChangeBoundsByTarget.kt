/*
 * Makes a bounds transition measure a different view near the transitioning one, with separate ids
 * for the start and end snapshots. Each capture method looks up its configured id among the
 * captured view's ancestors and lets the base ChangeBounds record that view's bounds into a fresh
 * TransitionValues. It then copies those entries into the framework's values for the original
 * view. createAnimator handles a view with no end snapshot by capturing the target's end bounds on
 * the spot and animating the start view toward them.
 */
package com.zalsavel.payments.android.ui.transition

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.transition.ChangeBounds
import androidx.transition.TransitionValues
import com.zalsavel.payments.android.ui.R

/**
 * A custom version of [ChangeBounds] transition that looks for a target view in an ancestor or
 * ancestor's ancestor of the original source or parent view.
 */
class ChangeBoundsByTarget : ChangeBounds {

    /**
     * -1 marks an unset id and is the default for both ids; it makes the matching capture fall
     * back to the view's own values.
     */
    private var sourceId: Int = -1
    private var targetId: Int = -1

    constructor() : super()

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        val attributes = context.obtainStyledAttributes(attr, R.styleable.ChangeBoundsByTarget)
        try {
            sourceId = attributes.getResourceId(R.styleable.ChangeBoundsByTarget_sourceId, -1)
            targetId = attributes.getResourceId(R.styleable.ChangeBoundsByTarget_targetId, -1)
        } finally {
            attributes.recycle()
        }
    }

    private fun createTransitionalValues(
        id: Int,
        sourceView: View?
    ): TransitionValues? {
        // The search starts at the parent, not the view, and findViewById covers each ancestor's
        // whole subtree, so the nearest ancestor holding a match wins; e.g. with the view inside A
        // inside B and the target a child of B, A finds nothing and B returns the target. Null
        // comes back when there is no parent or nothing up to the root matches.
        var parent = sourceView?.parent as? ViewGroup
        while (parent != null) {
            val target = parent.findViewById<View>(id)
            if (target != null) {
                return TransitionValues(target)
            }
            parent = parent.parent as? ViewGroup
        }

        return null
    }

    override fun captureEndValues(srcValues: TransitionValues) {
        if (targetId == -1) {
            super.captureStartValues(srcValues)
            return
        }

        val values = createTransitionalValues(targetId, srcValues.view)

        if (values == null) {
            super.captureStartValues(srcValues)
            return
        }

        super.captureEndValues(values)

        // Entries recorded for the target are copied under the same keys, so later code reads the
        // target's bounds while the values still belong to the source view.
        for (entry in values.values.entries) {
            val key = entry.key
            val value = entry.value
            srcValues.values?.put(key, value)
        }
    }

    override fun captureStartValues(srcValues: TransitionValues) {
        if (sourceId == -1) {
            super.captureStartValues(srcValues)
            return
        }

        val values = createTransitionalValues(sourceId, srcValues.view)

        if (values == null) {
            super.captureStartValues(srcValues)
            return
        }

        super.captureStartValues(values)

        for (entry in values.values.entries) {
            val key = entry.key
            val value = entry.value
            srcValues.values?.put(key, value)
        }
    }

    @Suppress("ReturnCount")
    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        if (endValues != null) {
            return super.createAnimator(sceneRoot, startValues, endValues)
        }

        // Reached only when the view has no end snapshot: the target is looked up from the start
        // view and its end bounds are captured now, and no animator is made if no target is found.
        val values = createTransitionalValues(targetId, startValues?.view) ?: return null
        super.captureEndValues(values)

        // If we proxied for the end values, then set the start view instead as this is what is
        // expected in createAnimator of the base class
        values.view = startValues?.view

        return super.createAnimator(sceneRoot, startValues, values)
    }
}
