package com.zalsavel.ui.extentions

import android.animation.Animator
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcelable
import android.util.SparseArray
import android.util.TypedValue
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

fun View.setVisibilityVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Grows the touch area of a small view to the 48dp that accessibility asks for, through a touch
 * delegate on its parent (set once the parent is laid out).
 */
fun View.setAccessibleTouchTarget() {
    val parentView = parent as? View ?: return
    // Posted so the work runs after the parent's layout; before that the hit rect has no size.
    parentView.post {
        val minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
        val rect = Rect()
        getHitRect(rect)
        // With 48dp at density 2 (96px), a 40px-wide view gets 28px on each side. A view already
        // larger gets 0, and an odd difference loses 1px.
        val extraWidth = ((minSize - rect.width()) / 2).coerceAtLeast(0)
        val extraHeight = ((minSize - rect.height()) / 2).coerceAtLeast(0)
        rect.inset(-extraWidth, -extraHeight)
        // A parent holds a single touch delegate, so calling this for a sibling replaces this one.
        parentView.touchDelegate = TouchDelegate(rect, this)
    }
}

/**
 * Whether a screen reader (touch exploration) is on.
 */
fun Context.isScreenReaderOn(): Boolean =
    (getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)?.let { it.isEnabled && it.isTouchExplorationEnabled } ?: false

private val noCopyPaste = object : ActionMode.Callback {
    // Returning false stops the action mode, so no cut, copy or paste menu appears.
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = false
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false
    override fun onDestroyActionMode(mode: ActionMode?) = Unit
}

fun EditText.disableCopyPaste() {
    isLongClickable = false
    setTextIsSelectable(false)
    customSelectionActionModeCallback = noCopyPaste
    customInsertionActionModeCallback = noCopyPaste
}

fun EditText.enableCopyPaste() {
    isLongClickable = true
    customSelectionActionModeCallback = null
    customInsertionActionModeCallback = null
}

fun TextView.setUnderline() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

fun View.setSelectableItemBackground() {
    val value = TypedValue()
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
    setBackgroundResource(value.resourceId)
}

/**
 * Restarts the animator on the view, from its first frame.
 */
fun Animator.startAnim(view: View) {
    // Cancelled first, so an animation that is running ends before the target changes.
    cancel()
    setTarget(view)
    start()
}

/**
 * Starts the animator on the view with no start delay.
 */
fun Animator.startImmediateAnim(view: View) {
    cancel()
    startDelay = 0
    setTarget(view)
    start()
}

fun Animator.cancelAnim() {
    if (isStarted) cancel()
}

/**
 * The children's saved states, so a compound view can keep them apart from other instances with the
 * same child ids.
 */
fun saveChildViewStates(group: ViewGroup): SparseArray<Parcelable> {
    val states = SparseArray<Parcelable>()
    // State is keyed by view id, so children without an id are not saved.
    for (i in 0 until group.childCount) group.getChildAt(i).saveHierarchyState(states)
    return states
}

fun restoreChildViewStates(group: ViewGroup, states: SparseArray<Parcelable>) {
    for (i in 0 until group.childCount) group.getChildAt(i).restoreHierarchyState(states)
}

/**
 * Views often get a ContextWrapper such as a themed context, so the chain is walked down; the
 * result is null when no AppCompatActivity is found.
 */
fun getAppCompatActivity(context: Context?): AppCompatActivity? = when (context) {
    is AppCompatActivity -> context
    is ContextWrapper -> getAppCompatActivity(context.baseContext)
    else -> null
}
