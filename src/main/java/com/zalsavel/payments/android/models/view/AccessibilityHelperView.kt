/*
 * Transparent touch overlay that lets a user explore nearby views by finger. It draws nothing. On
 * touch down it collects each view that is clickable or has a content description, starting from
 * its nearest View ancestor, with bounds mapped into that ancestor's coordinates. Moving beyond
 * the touch slop selects the topmost visible item under the finger. That selection gives haptic
 * feedback for clickable views and passes the description to the delegate's say method, and a
 * double tap then clicks the selected view. The collected list is rebuilt on the first down after
 * each layout, and selection pauses while more than one finger is down.
 */
package com.zalsavel.payments.android.models.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

import com.zalsavel.android.sdk.core.context.KeyTag
import com.zalsavel.android.sdk.core.context.ZettleGlobalContext
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityDelegate

import kotlin.math.abs

internal class AccessibilityHelperView : View {
    /**
     * Items in hit-test order: within each parent, children with higher z come first, so
     * firstOrNull returns the topmost match.
     */
    private val clickables = mutableListOf<ClickableItem>()

    /**
     * Reference point for the slop check; set on each down and moved to the touch point whenever a
     * new view is selected.
     */
    private var startX = -1f
    private var startY = -1f
    private var touchSlop = 0

    /**
     * True from a down until the first selection; while true, moving over empty space clears
     * selectedView.
     */
    private var cleanOnNone = false
    /**
     * Starts true so the first down builds the list; onLayout sets it again.
     */
    private var isClickablesDirty = true
    /**
     * Gates selection on move: true only while exactly one finger is down.
     */
    private var isInEntranceMode = false

    internal var selectedView: View? = null

    /**
     * Resolved from the global context on first use, which is the first announcement.
     */
    private val accessibilityDelegate: PaymentsAccessibilityDelegate by lazy {
        ZettleGlobalContext.get(KeyTag(PaymentsAccessibilityDelegate::class.java), null)
    }

    private lateinit var gestureDetector: GestureDetector

    private val listener = GestureListener()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attributeSet,
        defStyleAttr,
        defStyleRes
    ) {
        init(context)
    }

    override fun draw(canvas: Canvas) {
        // no-op
    }

    /**
     * Adds a view that is clickable or has a non-empty content description, with its bounds mapped
     * into the parent's space; false for this overlay and for views that don't qualify, which
     * tells findClickableViews to descend into them.
     */
    private fun addViewIfPossible(view: View): Boolean {
        return when {
            view == this -> false
            view.isClickable || ((view.contentDescription)?.isNotEmpty() == true) -> {
                clickables.add(ClickableItem(view, RectF(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat()).also {
                    mapRectFromViewToParent(view = view, rect = it)
                }))
                true
            }
            else -> false
        }
    }

    /**
     * Insertion sort by ascending z: each child moves left only past strictly higher z, so equal z
     * keeps index order. Example: z values 0, 2, 1 for A, B, C give A, C, B.
     */
    private fun buildOrderedChildList(view: ViewGroup, result: MutableList<View>) {
        val childCount = view.childCount

        if (childCount == 1) {
            result.add(view.getChildAt(0))
        } else {
            for (index in 0 until childCount) {
                val child = view.getChildAt(index)
                val childZ = child.z
                var positionIndex = index

                while (positionIndex > 0 && result[positionIndex - 1].z > childZ) {
                    positionIndex--
                }

                result.add(positionIndex, child)
            }
        }
    }

    /**
     * Depth-first: a qualifying view is added and its subtree skipped; otherwise children are
     * visited from highest z down, and for equal z from the last index down.
     */
    private fun findClickableViews(view: View) {
        if (!addViewIfPossible(view)) {
            if (view is ViewGroup && view.childCount > 0) {
                val orderedList = mutableListOf<View>()

                buildOrderedChildList(view, orderedList)

                orderedList.reversed().forEach(::findClickableViews)
            }
        }
    }

    private fun init(context: Context) {
        // Long press is turned off in the detector; only onDoubleTap is acted on.
        gestureDetector = GestureDetector(context, listener).also { it.setIsLongpressEnabled(false) }
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Applies [view]'s matrix to [rect], then maps it through [view]'s
     * ancestors up to the coordinate space of this view's parent.
     */
    private fun mapRectFromViewToParent(view: View, rect: RectF) {
        view.matrix.mapRect(rect)

        var parent = view.parent

        // Stops at this overlay's parent; for each ancestor, its scroll is undone, its matrix
        // applied, then its position added.
        while (parent is View && parent != this.parent) {
            val parentView = parent as View

            rect.offset(-parentView.scrollX.toFloat(), -parentView.scrollY.toFloat())
            parentView.matrix.mapRect(rect)
            rect.offset(parentView.left.toFloat(), parentView.top.toFloat())

            parent = parentView.parent
        }
    }

    private fun onActionDown(event: MotionEvent): Boolean {
        if (isClickablesDirty) {
            clickables.clear()

            // Skips ancestors that are a ViewParent but not a View; with no View ancestor the list
            // stays empty and nothing can be selected.
            var parent = parent

            while (parent != null && parent !is View) {
                parent = parent.parent
            }

            if (parent != null) {
                findClickableViews(view = parent as View)
            }

            postInvalidate()

            isClickablesDirty = false
        }

        isInEntranceMode = true
        cleanOnNone = true

        startX = event.x
        startY = event.y

        selectHoveredClickable(event.x, event.y)

        // Returning true keeps this view receiving the rest of the gesture; the select call above
        // returns at once while touchSlop is positive, since start and event point are equal.
        return true
    }

    /**
     * Returns false even when it handled the move; onTouchEvent passes that on.
     */
    private fun onActionMove(event: MotionEvent): Boolean {
        return when (isInEntranceMode) {
            false -> false
            else -> {
                selectHoveredClickable(event.x, event.y)
                false
            }
        }
    }

    /**
     * A second finger pauses selection until onActionPointerUp brings the count back to one.
     */
    private fun onActionPointerDown(event: MotionEvent): Boolean {
        if (event.pointerCount > 1) {
            isInEntranceMode = false
        }

        return false
    }

    private fun onActionPointerUp(event: MotionEvent): Boolean {
        // pointerCount still includes the lifting pointer, so 2 means one finger remains;
        // selection resumes with cleanOnNone false, so empty space keeps the current choice.
        if (event.pointerCount == 2) {
            isInEntranceMode = true
            cleanOnNone = false
        }

        return false
    }

    private fun onActionUp(event: MotionEvent): Boolean {
        // selectedView is kept so a later double tap can click it.
        isInEntranceMode = false

        return false
    }

    private fun selectHoveredClickable(x: Float, y: Float) {
        when {
            // Ignores movement under touchSlop on both axes. Example: slop 16, start (100, 100):
            // (110, 110) is ignored, (110, 120) is tested.
            abs(startX - x) < touchSlop && abs(startY - y) < touchSlop -> {
                return
            }

            else -> {
                val clickable = clickables.firstOrNull {
                    it.rect.contains(x, y) && it.view.visibility == View.VISIBLE
                }

                when {
                    // Clears only once, and only before anything was selected in this gesture.
                    clickable == null && cleanOnNone -> {
                        cleanOnNone = false
                        selectedView = null
                    }
                    clickable == null -> {
                        // no-op
                    }
                    // A new view is selected and becomes the reference point, so leaving it needs
                    // another slop-sized move; hovering the same view does nothing, so its
                    // announcement isn't repeated.
                    clickable.view != selectedView -> {
                        selectedView = clickable.view
                        cleanOnNone = false

                        startX = x
                        startY = y

                        if (clickable.view.isClickable) {
                            // The flags make feedback ignore both the system and this view's
                            // haptic settings.
                            performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING or HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING)
                        }

                        if (clickable.view.contentDescription?.isNotEmpty() == true) {
                            accessibilityDelegate.say(id = clickable.view.id.toLong(), message = clickable.view.contentDescription)
                        }
                    }
                    else -> {
                        // no-op
                    }
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The list is rebuilt on the next down, not here.
        isClickablesDirty = true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return when (event) {
            null -> false
            else -> {
                // Every event reaches the detector first; on the second down of a double tap,
                // onDoubleTap runs before onActionDown handles that down.
                gestureDetector.onTouchEvent(event)

                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> onActionDown(event)
                    MotionEvent.ACTION_MOVE -> onActionMove(event)
                    MotionEvent.ACTION_POINTER_DOWN -> onActionPointerDown(event)
                    MotionEvent.ACTION_POINTER_UP -> onActionPointerUp(event)
                    MotionEvent.ACTION_UP -> onActionUp(event)
                    else -> false
                }
            }
        }
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Clears the selection before clicking, so another double tap does nothing until a view is
         * selected again; true only when a click is performed.
         */
        override fun onDoubleTap(e: MotionEvent?): Boolean {
            val view = selectedView

            selectedView = null

            return when {
                view?.isEnabled == true && view.isClickable -> {
                    view.performClick()
                    true
                }
                else ->
                    false
            }
        }
    }
}
