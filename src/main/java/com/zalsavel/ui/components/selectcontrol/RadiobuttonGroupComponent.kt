/*
 * Tracks the checked RadiobuttonComponent child by view id. A pass-through hierarchy listener
 * attaches one shared CheckedStateTracker to each radio child as it is added, generating an id for
 * any child without one. It still forwards those events to a listener set by callers. When a child
 * becomes checked, the tracker unchecks the previously tracked id, records the new one and
 * notifies onCheckedChangeListener. protectFromCheckedChange is raised around the group's own
 * setChecked calls so the callbacks those calls trigger are ignored.
 */
package com.zalsavel.ui.components.selectcontrol

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.IdRes

// Keeps at most one RadiobuttonComponent child checked at a time
class RadiobuttonGroupComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var onCheckedChangeListener: OnCheckedChangeListener? = null
    /**
     * True while the group itself changes a child's state; the tracker returns early while it is
     * set, so the group's own updates do not re-enter it.
     */
    private var protectFromCheckedChange = false
    /**
     * Id of the child currently treated as checked, or View.NO_ID when none is tracked.
     */
    private var checkedId = View.NO_ID
    private var childOnCheckedChangeListener: SelectControlComponent.OnCheckedChangeListener? = null
    private var passThroughListener: PassThroughHierarchyChangeListener? = null

    init {
        childOnCheckedChangeListener = CheckedStateTracker()

        passThroughListener = PassThroughHierarchyChangeListener()
        super.setOnHierarchyChangeListener(passThroughListener)
    }

    private fun setCheckedId(id: Int) {
        checkedId = id
    }

    /**
     * Looks the id up among the group's descendants; an id that resolves to anything other than a
     * RadiobuttonComponent is left untouched.
     */
    private fun setCheckedStateForView(viewId: Int, checked: Boolean) {
        val checkedView = findViewById<View>(viewId)
        if (checkedView != null && checkedView is RadiobuttonComponent) {
            checkedView.setChecked(checked)
        }
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (child is RadiobuttonComponent) {
            // A child that is added already checked wins: the previously tracked child is
            // unchecked under the protect flag, and the new child's id becomes checkedId. The
            // child's tracker is not attached yet, because that happens in onChildViewAdded during
            // super.addView.
            if (child.isChecked) {
                protectFromCheckedChange = true
                if (checkedId != View.NO_ID) {
                    setCheckedStateForView(checkedId, false)
                }
                protectFromCheckedChange = false
                setCheckedId(child.id)
            }
        }

        super.addView(child, index, params)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // checks the appropriate radio button as requested in the XML file
        if (checkedId != View.NO_ID) {
            protectFromCheckedChange = true
            setCheckedStateForView(checkedId, true)
            protectFromCheckedChange = false
            setCheckedId(checkedId)
        }
    }

    /**
     * A caller's listener is stored inside the pass-through instead of replacing it, so tracker
     * attachment keeps working; for the same reason, init installs the pass-through through super.
     */
    override fun setOnHierarchyChangeListener(listener: ViewGroup.OnHierarchyChangeListener) {
        passThroughListener?.onHierarchyChangeListener = listener
    }

    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: RadiobuttonGroupComponent?, @IdRes checkedId: Int)
    }

    inner class CheckedStateTracker : SelectControlComponent.OnCheckedChangeListener {
        override fun onCheckedChanged(view: View, isChecked: Boolean) {
            // prevents from infinite recursion
            if (protectFromCheckedChange) {
                return
            }

            protectFromCheckedChange = true
            if (checkedId != View.NO_ID && view is RadiobuttonComponent) {
                // Example: A is checked and B becomes checked. !true gives false, so A is
                // unchecked, and A's callback returns early on the flag. Then checkedId becomes
                // B's id and the listener receives B's id.
                setCheckedStateForView(checkedId, !view.isChecked)
            }
            protectFromCheckedChange = false

            val id = view.id
            setCheckedId(id)
            onCheckedChangeListener?.onCheckedChanged(this@RadiobuttonGroupComponent, id)
        }
    }

    inner class PassThroughHierarchyChangeListener : ViewGroup.OnHierarchyChangeListener {

        var onHierarchyChangeListener: ViewGroup.OnHierarchyChangeListener? = null

        override fun onChildViewAdded(parent: View, child: View) {
            if (parent === this@RadiobuttonGroupComponent && child is RadiobuttonComponent) {
                var id = child.id

                // Tracking goes through findViewById, so a child without an id gets a generated
                // one before its tracker is attached.
                if (id == View.NO_ID) {
                    id = View.generateViewId()
                    child.id = id
                }

                childOnCheckedChangeListener?.let { child.addOnCheckChangeListener(it) }
            }

            onHierarchyChangeListener?.onChildViewAdded(parent, child)
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            if (parent === this@RadiobuttonGroupComponent && child is RadiobuttonComponent) {
                // Detaching the tracker means a removed child no longer changes this group's
                // checkedId.
                childOnCheckedChangeListener?.let { child.removeOnCheckChangeListener(it) }
            }

            onHierarchyChangeListener?.onChildViewRemoved(parent, child)
        }

    }
}
