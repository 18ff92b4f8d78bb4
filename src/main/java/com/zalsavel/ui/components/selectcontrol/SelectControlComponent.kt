/*
 * Base checkable row made of a background, an indicator image and a text label, inflated from a
 * shared layout and configured from styled XML attributes. The checked flag changes at runtime
 * only through setCheckedAction, which notifies registered listeners, updates the indicator and
 * refreshes drawable state; setChecked, toggle and performClick all lead there. The error and
 * checked flags are exposed to drawables as custom states, and both also feed the accessibility
 * node. The layout must be inflated before attributes are applied, because the view accessors look
 * up children on every call.
 */
package com.zalsavel.ui.components.selectcontrol

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Checkable
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.extentions.setAccessibleTouchTarget
import com.zalsavel.ui.extentions.setVisibilityVisibleOrGone

open class SelectControlComponent
  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayoutCompat(context, attrs, defStyleAttr), Checkable {
    interface OnCheckedChangeListener {
      /**
       * @param view The view whose state has changed.
       * @param isChecked The new checked state of view.
       */
      fun onCheckedChanged(view: View, isChecked: Boolean)
    }

    // Holds the styled attributes obtained in init until initAttributes reads them.
    private var attributes: TypedArray
    private var checked: Boolean = false
    private var error: Boolean = false
    private var label: String? = null
    // Called in insertion order on every real change of checked; duplicates are kept, so a
    // listener added twice is called twice.
    private val listeners: MutableList<OnCheckedChangeListener> = ArrayList()
    private var selectControlDefaultContentDescription: String? = null
    private var selectControlErrorContentDescription: String? = null

    val labelText: CharSequence?
        get() = selectControlLabel.text

    // Each accessor runs findViewById on every access, so these work only after inflateView has
    // run in init.
    val selectControlBackground: RelativeLayout
        get() = findViewById(R.id.select_control_background)
    val selectControlIndicator: CheckableImageView
        get() = findViewById(R.id.select_control_indicator)
    val selectControlLabel: AppCompatTextView
        get() = findViewById(R.id.select_control_label)

    init {
        attributes = context.obtainStyledAttributes(attrs, R.styleable.SelectControlComponent)
        // Order matters: the layout must exist before initAttributes and initUI touch the
        // indicator and label views.
        inflateView(context)
        initAttributes()
        initUI()
    }

    private fun inflateView(context: Context) {
      inflate(context, R.layout.select_control, this)
    }

    private fun initAttributes() {
      label = attributes.getString(R.styleable.SelectControlComponent_scc_label)
      isEnabled = attributes.getBoolean(R.styleable.SelectControlComponent_android_enabled, isEnabled)
      error = attributes.getBoolean(R.styleable.SelectControlComponent_scc_error, error)
      // Assigned directly rather than through setChecked, so no listener hears the initial XML
      // state; the fallback is the current value, false.
      checked = attributes.getBoolean(R.styleable.SelectControlComponent_android_checked, isChecked)
      this.isClickable = attributes
          .getBoolean(R.styleable.SelectControlComponent_android_clickable, true)
      selectControlDefaultContentDescription = attributes
          .getString(R.styleable.SelectControlComponent_scc_contentDescription)
      selectControlErrorContentDescription = attributes
          .getString(R.styleable.SelectControlComponent_scc_errorContentDescription)
      isFocusable = true
      toggleIndicatorVisibility()
    }

    private fun initUI() {
      setLabelText(label)
      this.setAccessibleTouchTarget()
    }

    private fun setCheckedAction(checked: Boolean, withAnim: Boolean = true) {
      // Setting the same value does nothing: no listeners, animation or drawable refresh.
      // Listeners run before the indicator updates, but checked already holds the new value when
      // they are called.
      if (this.checked != checked) {
        this.checked = checked
        for (l in listeners) {
          l.onCheckedChanged(this, this.checked)
        }
        // withAnim is handed to the open toggleIndicatorVisibility, where subclasses can act on
        // it.
        toggleIndicatorVisibility(withAnim)
        refreshDrawableState()
      }
    }

    fun setLabelText(label: String?) {
      this.label = label
      selectControlLabel.text = label
      // A null or empty label makes the label view GONE, so it takes no space in the row.
      selectControlLabel.setVisibilityVisibleOrGone(!label.isNullOrEmpty())
    }

    fun addOnCheckChangeListener(onCheckedChangeListener: OnCheckedChangeListener) {
      listeners.add(onCheckedChangeListener)
    }

    override fun isChecked(): Boolean {
      return checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
      // Two extra slots are reserved for the error and checked states merged below;
      // mergeDrawableStates fills the unused slots at the end of the array.
      val drawableState = super.onCreateDrawableState(extraSpace + 2)
      if (error) {
        mergeDrawableStates(
          drawableState,
          STATE_ERROR
        )
      }
      if (isChecked) {
        mergeDrawableStates(drawableState,
          STATE_CHECKED
        )
      }
      return drawableState
    }

    override fun onInitializeAccessibilityEvent(event: AccessibilityEvent?) {
      super.onInitializeAccessibilityEvent(event)
      event?.isChecked = isChecked
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo?) {
      super.onInitializeAccessibilityNodeInfo(info)
      info?.isCheckable = true
      info?.isChecked = isChecked
      // The text falls back in order: the error description while in error, then the default
      // description, then the label, then the class name.
      info?.text = (if (error) selectControlErrorContentDescription else null)
          ?: selectControlDefaultContentDescription ?: label ?: accessibilityClassName
    }

    override fun performClick(): Boolean {
      // Toggling first means any click listener run by super.performClick already sees the new
      // checked state.
      toggle()
      return super.performClick()
    }

    fun removeAllOnCheckChangeListeners() {
      listeners.clear()
    }

    fun removeOnCheckChangeListener(onCheckedChangeListener: OnCheckedChangeListener) {
      listeners.remove(onCheckedChangeListener)
    }

    override fun setChecked(checked: Boolean) {
      setCheckedAction(checked)
    }

    fun setCheckedWithoutAnim(isChecked: Boolean) {
      setCheckedAction(isChecked, withAnim = false)
    }

    fun setDefaultContentDescription(contentDescription: String?) {
      selectControlDefaultContentDescription = contentDescription
    }

    fun setErrorContentDescription(contentDescription: String?) {
      selectControlErrorContentDescription = contentDescription
    }

    fun setErrorState(isError: Boolean) {
      this.error = isError
      if (isError) {
        setErrorContentDescription(selectControlErrorContentDescription)
      } else {
        setDefaultContentDescription(selectControlDefaultContentDescription)
      }
      // Only the drawable state is refreshed here; the accessibility text picks up the error flag
      // the next time node info is built.
      refreshDrawableState()
    }

    override fun toggle() {
      // Goes through setChecked, so toggling takes the animated path.
      isChecked = !checked
    }

    open fun toggleIndicatorVisibility(withAnim: Boolean = true) {
      // Unchecking only hides the indicator; checking shows it and starts its drawable's animation
      // when one is set.
      if (!checked) {
        selectControlIndicator.visibility = View.GONE
      } else {
        selectControlIndicator.visibility = View.VISIBLE
        val animatedVectorDrawable =
          selectControlIndicator.drawable as AnimatedVectorDrawableCompat?
        animatedVectorDrawable?.start()
      }

    }

    override fun getAccessibilityClassName(): String? {
      // The runtime class name, so a CheckboxComponent reports "CheckboxComponent"; this is also
      // the last fallback for the node text.
      return this::class.simpleName
    }

  companion object {
    /**
     * Single-state arrays that onCreateDrawableState merges into the drawable state when the
     * matching flag is set.
     */
    private val STATE_ERROR = intArrayOf(
        R.attr.scc_error
    )
    private val STATE_CHECKED = intArrayOf(
        android.R.attr.state_checked
    )
  }
}
