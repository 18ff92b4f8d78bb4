package com.zalsavel.payments.android.ui.custom

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Custom [ConstraintHelper] to solve accessibility problem for [ConstraintLayout] inherited functionality of views groups stacking.
 *
 * In this class we extract values of the of the views contentDescription inside a [ConstraintLayout], and set
 * the current ConstraintLayoutAccessibilityHelper accessibility content description to be returned to the AccessibilityManager.
 *
 * The affected views will just be removed from the accessibility Tree.
 *
 * NOTE: Screen reader focusable is only available from api 28, which include focusable where needed.
 */
class ConstraintLayoutAccessibilityHelper @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : ConstraintHelper(context, attrs) {

    init {
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES

        if (Build.VERSION.SDK_INT >= 28) {
            isScreenReaderFocusable = true
        } else {
            isFocusable = true
        }
    }

    override fun updatePreLayout(container: ConstraintLayout) {
        super.updatePreLayout(container)
        mReferenceIds?.let {
            setIds(it)
        }

        // Removes each referenced view and all its descendants from the accessibility tree, so the
        // screen reader announces only this helper.
        mIds.forEach {
            val view = container.getViewById(it)
            // An id not found in the container gives null, and that id is skipped.
            view?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    disableAccessibilityForNestedViews(child)
                }
            }
        }
    }

    private fun disableAccessibilityForNestedViews(view: View) {
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                disableAccessibilityForNestedViews(child)
            }
        }
    }

    private fun getNestedViewsAccessibilityEvent(
            view: View,
            event: AccessibilityEvent
    ) {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child: View = view.getChildAt(i)
                // Invisible and gone children add nothing, and neither do their descendants.
                if (child.visibility != View.VISIBLE) {
                    continue
                }
                if (child is ViewGroup) {
                    getNestedViewsAccessibilityEvent(child, event)
                } else {
                    populateAccessibilityEvent(child, event)
                }
            }
        }
    }

    private fun populateAccessibilityEvent(view: View?, event: AccessibilityEvent) {
        if (view == null) return
        val contentDescription = view.contentDescription
        // A content description takes precedence. The view's own onPopulateAccessibilityEvent is
        // used only when it has none.
        if (contentDescription != null) {
            event.text.add(contentDescription)
        } else {
            view.onPopulateAccessibilityEvent(event)
        }
    }

    override fun onPopulateAccessibilityEvent(event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(event)
        // Without a ConstraintLayout parent the ids can't be resolved, so the text from super is
        // kept as it is.
        val parent = parent as? ConstraintLayout ?: return
        // Drops what super added, so the event carries only text from the referenced views, in
        // mIds order.
        event.text.clear()

        mIds.forEach {
            if (it == 0) return
            val view = parent.getViewById(it)
            populateAccessibilityEvent(view, event)
            if (view?.visibility == View.VISIBLE) {
                // A referenced group adds its own description or populated text, then the text of
                // every visible leaf below it.
                getNestedViewsAccessibilityEvent(view, event)
            }
        }
    }
}
