/*
 * Extends the Material bottom sheet behavior with a lock flag that, while set, turns off dragging
 * and nested scrolling of the sheet. Every overridden touch and nested-scroll callback checks the
 * flag first and, when locked, returns false or returns early instead of delegating to
 * BottomSheetBehavior. When unlocked, each call passes straight to the superclass. The flag
 * changes only through setLocked and takes effect on the next callback.
 */
package com.zalsavel.ui.components.modal

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class LockableBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {

    /**
     * False by default, so the sheet acts as a normal bottom sheet until setLocked(true) is
     * called.
     */
    private var locked: Boolean = false

    /**
     * The non-null assertion throws if the context is null.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    /**
     * Both the untyped and typed overloads are guarded, so the lock holds whichever one the layout
     * calls; returning false means this behavior takes no part in the scroll.
     */
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, nestedScrollAxes: Int): Boolean {
        if (locked) {
            return false
        }
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes)
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        if (locked) {
            return false
        }
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        if (locked) {
            return false
        }
        return super.onTouchEvent(parent, child, event)
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View) {
        if (locked) {
            return
        }
        super.onStopNestedScroll(coordinatorLayout, child, target)
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {
        if (locked) {
            return
        }
        super.onStopNestedScroll(coordinatorLayout, child, target, type)
    }

    override fun onNestedPreFling(coordinatorLayout: CoordinatorLayout, child: V, target: View, velocityX: Float, velocityY: Float): Boolean {
        if (locked) {
            return false
        }
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        if (locked) {
            return false
        }
        return super.onInterceptTouchEvent(parent, child, event)
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    /**
     * Returning without calling super leaves consumed untouched, so the sheet takes none of the
     * scroll distance.
     */
    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (locked) {
            return
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dx: Int, dy: Int, consumed: IntArray) {
        if (locked) {
            return
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed)
    }
}
