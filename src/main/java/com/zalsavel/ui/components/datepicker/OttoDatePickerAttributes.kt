/*
 * Reads the date picker's XML attributes from a TypedArray into mutable properties once, in the
 * constructor, and then recycles the array. Each property keeps its starting value when its
 * attribute is absent. SINGLE type and DEFAULT state are passed as the fallbacks to getInt before
 * being mapped back to enums. String attributes become null, and the error text resource id
 * becomes 0. Because the array is recycled, attrsTypedArray must not be read after construction.
 */
package com.zalsavel.ui.components.datepicker

import android.content.res.TypedArray

import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.components.datepicker.OttoDatePickerType.Companion.findByValue
import com.zalsavel.ui.components.datepicker.OttoDatePickerType.SINGLE

/**
 * Extracts attributes for the Date Picker
 * @param attrsTypedArray A TypedArray containing all the attributes fetched from the array
 */
class OttoDatePickerAttributes(val attrsTypedArray: TypedArray) {

    var datePickerType: OttoDatePickerType = SINGLE

    var datePickerState: OttoDatePickerState = OttoDatePickerState.DEFAULT

    var dueDateHintText: String? = null

    var deliveryDateHintText: String? = null

    /**
     * Holds a string resource id rather than the text itself; 0 means the error text attribute was
     * not set.
     */
    var datePickerErrorText: Int = 0

    var dueDateHintTextFieldContentDescription: String? = null

    var deliveryDateHintTextFieldContentDescription: String? = null

    var rightIconContentDescription: String? = null

    var groupContentDescription: String? = null

    init {
        try {
            // The current default's value is the getInt fallback, so a missing attribute feeds the
            // SINGLE value into findByValue; the state lookup below works the same way with
            // DEFAULT.
            datePickerType = findByValue(
                attrsTypedArray.getInt(
                    R.styleable.OttoDatePickerComponent_dp_type,
                    datePickerType.value
                )
            )
            datePickerState = OttoDatePickerState.findByValue(
                attrsTypedArray.getInt(
                    R.styleable.OttoDatePickerComponent_dp_state,
                    datePickerState.value
                )
            )
            dueDateHintText =
                attrsTypedArray.getString(R.styleable.OttoDatePickerComponent_dp_dueDateHintTextField)
            deliveryDateHintText =
                attrsTypedArray.getString(R.styleable.OttoDatePickerComponent_dp_deliveryDateHintTextField)
            datePickerErrorText = attrsTypedArray.getResourceId(
                R.styleable.OttoDatePickerComponent_dp_errorText, 0
            )
            dueDateHintTextFieldContentDescription =
                attrsTypedArray.getString(R.styleable.OttoDatePickerComponent_dp_dueDateHintTextFieldContentDescription)
            deliveryDateHintTextFieldContentDescription =
                attrsTypedArray.getString(R.styleable.OttoDatePickerComponent_dp_deliveryDateHintTextFieldContentDescription)
            rightIconContentDescription =
                attrsTypedArray.getString(R.styleable.OttoDatePickerComponent_dp_rightIconContentDescription)
            groupContentDescription =
                attrsTypedArray.getString(R.styleable.OttoDatePickerComponent_dp_groupContentDescription)
                
        } finally {
            // The finally block returns the array to the framework even if a read throws, so later
            // attribute reads through attrsTypedArray are not allowed.
            attrsTypedArray.recycle()
        }
    }
}
