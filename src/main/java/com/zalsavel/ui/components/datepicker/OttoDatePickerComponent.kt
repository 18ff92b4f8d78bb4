/*
 * Compound date picker view that inflates two text fields, a due date and a delivery date, and
 * shows the delivery one only in RANGE mode. XML attributes are read first into an attributes
 * holder. They are then applied to the inflated fields to set the type, state, hints and content
 * descriptions. A tap on either field, or the accessibility long-click action, ends in
 * onDatePickerClicked, which hands the component to the single or range listener according to the
 * current type. Child view state is saved and restored through the nested SavedState rather than
 * by the default per-child dispatch.
 */
package com.zalsavel.ui.components.datepicker

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import com.google.android.material.textfield.TextInputEditText
import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.components.textfield.OttoTextField
import com.zalsavel.ui.extentions.restoreChildViewStates
import com.zalsavel.ui.extentions.saveChildViewStates

class OttoDatePickerComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the styled attributes read in initAttributes, and the private setters write back into
     * it, so it mirrors the applied hints, state and error text. It must be assigned before initUI
     * reads it.
     */
    private lateinit var componentAttributes: OttoDatePickerAttributes
    var singleDatePickerListener: SingleDateClickListener? = null
    var rangeDatePickerListener: RangeDateClickListener? = null

    /**
     * Specifies type of DatePicker
     */
    var datePickerType: OttoDatePickerType = OttoDatePickerType.SINGLE
        set(value) {
            field = value
            // Only the delivery field's visibility changes, and the due date field stays visible
            // in both modes. The setter touches an inflated field, so it can only run after
            // inflateView. The property's default SINGLE is not passed through this setter.
            when (value) {
                OttoDatePickerType.SINGLE -> deliveryDateOttoTextField.visibility = View.GONE
                OttoDatePickerType.RANGE -> deliveryDateOttoTextField.visibility = View.VISIBLE
            }
        }

    /**
     * Order matters: attributes must be read before initUI applies them, and the layout must be
     * inflated before any step that looks up the text fields by id.
     */
    init {
        initAttributes(attrs)
        inflateView(context)
        initUI()
        initDatePickerTextField()
        initAccessibilityActions()
    }

    private fun inflateView(context: Context) {
        inflate(context, R.layout.component_date_picker, this)
    }

    private fun initAccessibilityActions() {
        // Replaces the long-click accessibility action with one that opens the picker the same way
        // a tap does. The handler's true result reports the action as handled.
        ViewCompat.replaceAccessibilityAction(
            this,
            AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK,
            null
        ) { _: View, _: AccessibilityViewCommand.CommandArguments? -> onDatePickerClicked() }
    }

    private fun initAttributes(attrs: AttributeSet?) {
        // The typed array is handed to OttoDatePickerAttributes, which reads this component's
        // custom attributes from it.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OttoDatePickerComponent)
        componentAttributes = OttoDatePickerAttributes(typedArray)
    }

    private fun initDatePickerTextField() {
        setDatePickerToggle(dueDateOttoTextField.getEditTextView())
        setDatePickerToggle(deliveryDateOttoTextField.getEditTextView())
    }

    private fun initUI() {
        // Each value goes through its setter so the views are updated along with the stored
        // attributes; for example, a RANGE type makes the delivery field visible.
        datePickerType = componentAttributes.datePickerType
        setDatePickerState(componentAttributes.datePickerState)
        setDueDateHintText(componentAttributes.dueDateHintText)
        setDeliveryDateHintText(componentAttributes.deliveryDateHintText)
        setDatePickerErrorText(componentAttributes.datePickerErrorText)
        setDueDateHintTextFieldContentDescription(componentAttributes.dueDateHintTextFieldContentDescription)
        setDeliveryDateHintTextFieldContentDescription(componentAttributes.deliveryDateHintTextFieldContentDescription)
        setRightIconContentDescription(componentAttributes.rightIconContentDescription)
        setGroupContentDescription(componentAttributes.groupContentDescription)
    }

    /**
     * Shared entry point for taps on either field and for the accessibility action. Focus moves to
     * the component, then only the listener matching datePickerType is called. With no listener
     * set nothing else happens, and the result is true in every case.
     */
    private fun onDatePickerClicked(): Boolean {
        requestFocus()
        when (datePickerType) {
            OttoDatePickerType.SINGLE -> singleDatePickerListener?.onSingleDateClicked(this)
            OttoDatePickerType.RANGE -> rangeDatePickerListener?.onRangeDateClicked(this)
        }
        return true
    }

    private fun setDatePickerErrorText(@StringRes errorTextResource: Int) {
        componentAttributes.datePickerErrorText = errorTextResource
    }

    private fun setDatePickerState(datePickerState: OttoDatePickerState) {
        this.componentAttributes.datePickerState = datePickerState
        when (datePickerState) {
            OttoDatePickerState.DEFAULT -> setDefaultState()
            OttoDatePickerState.SUCCESS -> setSuccessState()
            // An ERROR state with a zero error resource leaves both fields as they were, since
            // there is no error text to show.
            OttoDatePickerState.ERROR -> if (this.componentAttributes.datePickerErrorText != 0) {
                setErrorState(this.componentAttributes.datePickerErrorText)
            }
            OttoDatePickerState.DISABLED -> setDisabledState()
        }
    }

    private fun setDatePickerToggle(editText: TextInputEditText) {
        // Only ACTION_UP opens the picker and consumes the event. performClick is called first so
        // that click handling and accessibility click events still fire. Down and move events
        // return false and reach the EditText as usual.
        editText.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    editText.performClick()
                    onDatePickerClicked()
                    return true
                }
                return false
            }
        })
    }

    private fun setDeliveryDateHintText(hintDeliveryDateText: String?) {
        componentAttributes.deliveryDateHintText = hintDeliveryDateText
        deliveryDateOttoTextField.getTextInputLayoutView().hint = hintDeliveryDateText
    }

    private fun setDeliveryDateHintTextFieldContentDescription(deliveryDateHintTextFieldContentDescription: String?) {
        deliveryDateOttoTextField.setTextFieldContentDescription(deliveryDateHintTextFieldContentDescription)
    }

    private fun setDueDateHintText(hintDueDateText: String?) {
        componentAttributes.dueDateHintText = hintDueDateText
        dueDateOttoTextField.getTextInputLayoutView().hint = hintDueDateText
    }

    private fun setDueDateHintTextFieldContentDescription(dueDateHintTextFieldContentDescription: String?) {
        dueDateOttoTextField.setTextFieldContentDescription(dueDateHintTextFieldContentDescription)
    }

    private fun setGroupContentDescription(groupContentDescription: String?) {
        contentDescription = groupContentDescription
    }

    private fun setRightIconContentDescription(rightIconContentDescription: String?) {
        dueDateOttoTextField.getTextInputLayoutView()
            .setEndIconContentDescription(rightIconContentDescription)
        deliveryDateOttoTextField.getTextInputLayoutView()
            .setEndIconContentDescription(rightIconContentDescription)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>?) {
        // Only this view's own state is restored here. Children are skipped because their states
        // travel inside SavedState and are put back in onRestoreInstanceState.
        dispatchThawSelfOnly(container)
    }

    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>?) {
        // Freezes only this view, so the child fields are not saved by the default dispatch;
        // onSaveInstanceState bundles their states instead.
        dispatchFreezeSelfOnly(container)
    }

    /**
     * Sets or returns the delivery date's editText text
     */
    var deliverDateText: String?
        get() = deliveryDateOttoTextField.getEditTextView().text.toString()
        set(date) {
            deliveryDateOttoTextField.getEditTextView().setText(date)
        }

    /**
     * Returns the delivery date textField object
     */
    val deliveryDateOttoTextField: OttoTextField
        get() = findViewById(R.id.date_picker_delivery_date_textfield)

    /**
     * Returns the due date textField object
     */
    val dueDateOttoTextField: OttoTextField
        get() = findViewById(R.id.date_picker_due_date_textfield)

    /**
     * Sets or returns the due date's editText text
     */
    var dueDateText: String?
        get() = dueDateOttoTextField.getEditTextView().text.toString()
        set(date) {
            dueDateOttoTextField.getEditTextView().setText(date)
        }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Any other Parcelable goes straight to the superclass. For a SavedState, the parent's
        // state is unwrapped first, then the stored child states are pushed back into the children
        // when present.
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            if (state.childrenStates != null) {
                restoreChildViewStates(this, state.childrenStates!!)
            }
        } else super.onRestoreInstanceState(state)
    }

    override fun onSaveInstanceState(): Parcelable {
        // Wraps the parent's state and adds the children's states collected by
        // saveChildViewStates, so both survive together in one Parcelable.
        return SavedState(super.onSaveInstanceState()).apply {
            this.childrenStates = saveChildViewStates(this@OttoDatePickerComponent)
        }
    }

    /**
     * Changes due/del date text fields state text to be default
     */
    fun setDefaultState() {
        dueDateOttoTextField.resetState()
        deliveryDateOttoTextField.resetState()
    }

    /**
     * Sets the state of due/del date text fields to disabled
     */
    fun setDisabledState() {
        // Each field gets setDisabled(true) first and then setDisabledState.
        dueDateOttoTextField.setDisabled(true)
        deliveryDateOttoTextField.setDisabled(true)
        dueDateOttoTextField.setDisabledState()
        deliveryDateOttoTextField.setDisabledState()
    }

    /**
     * Sets the state of due/del date text fields to error
     */
    fun setErrorState(@StringRes errorTextResource: Int) {
        dueDateOttoTextField.setErrorState(errorTextResource)
        deliveryDateOttoTextField.setErrorState(errorTextResource)
    }

    /**
     * Sets a RangeDateClickListener that is used for both editText and right icon onClicks.
     */
    fun setRangeDateClickerListener(clickListener: RangeDateClickListener? = null) {
        rangeDatePickerListener = clickListener
    }

    /**
     * Sets a RangeDateClickListener that is used for both editText and right icon onClicks.
     */
    fun setRangeDateClickerListener(block: (OttoDatePickerComponent) -> Unit) {
        // Wraps the lambda in a RangeDateClickListener and replaces any listener set earlier; the
        // lambda receives this component.
        setRangeDateClickerListener(object :
            RangeDateClickListener {
            override fun onRangeDateClicked(datePickerComponent: OttoDatePickerComponent) {
                block(datePickerComponent)
            }
        })
    }

    /**
     * Sets a SingleDateClickListener that is used for both editText and right icon onClicks.
     */
    fun setSingleDateClickerListener(clickListener: SingleDateClickListener? = null) {
        singleDatePickerListener = clickListener
    }

    /**
     * Sets a SingleDateClickListener that is used for both editText and right icon onClicks.
     */
    fun setSingleDateClickerListener(block: (OttoDatePickerComponent) -> Unit) {
        // Wraps the lambda in a SingleDateClickListener and replaces any listener set earlier; the
        // lambda receives this component.
        setSingleDateClickerListener(object :
            SingleDateClickListener {
            override fun onSingleDateClicked(datePickerComponent: OttoDatePickerComponent) {
                block(datePickerComponent)
            }
        })
    }

    /**
     * Changes due/del date text fields state to be success
     */
    fun setSuccessState() {
        dueDateOttoTextField.setSuccessState()
        deliveryDateOttoTextField.setSuccessState()
    }

    /**
     * Called by onDatePickerClicked only while the picker is in SINGLE mode.
     */
    interface SingleDateClickListener {
        fun onSingleDateClicked(datePickerComponent: OttoDatePickerComponent)
    }

    /**
     * Called by onDatePickerClicked only while the picker is in RANGE mode.
     */
    interface RangeDateClickListener {
        fun onRangeDateClicked(datePickerComponent: OttoDatePickerComponent)
    }

    /**
     * Carries the parent's saved state plus the child view states gathered in onSaveInstanceState.
     */
    class SavedState : BaseSavedState {
        var childrenStates: SparseArray<Parcelable>? = null

        constructor(superState: Parcelable?) : super(superState)

        constructor(source: Parcel) : super(source) {
            // Must read in the same order that writeToParcel writes: the parent state via the
            // super constructor, then the sparse array, loaded with this class's class loader.
            childrenStates =
                source.readSparseArray(SavedState::class.java.classLoader)
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The parent state is written first, then the child states, which is the order the
            // Parcel constructor reads them back.
            super.writeToParcel(out, flags)
            @Suppress("UNCHECKED_CAST")
            out.writeSparseArray(childrenStates as SparseArray<Any>)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState?> = object : Parcelable.Creator<SavedState?> {
                override fun createFromParcel(source: Parcel): SavedState {
                    return SavedState(source)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
