package com.zalsavel.ui.components.textfield

import android.content.res.TypedArray

import com.zalsavel.android.sdk.core.R

/**
 * Class holding all the possible xml attributes that can be used to generate an OttoTextField
 */
class OttoTextFieldAttributes(val attrsTypedArray: TypedArray) {

    /**
     * default [OttoTextFieldState]
     */
    var textFieldState: OttoTextFieldState = OttoTextFieldState.DEFAULT

    /**
     * If should mask the text as sensitive data
     */
    var sensitiveData = false

    /**
     * If should display the info about the sandbox mode
     */
    var sandboxMode = false

    /**
     * If should be in small size
     */
    var isSmall = false

    /**
     * If the clear button can be enable or disable
     */
    var enableClearButton = false

    /**
     * If the field should be disabled
     */
    var disabled = false

    /**
     * If the focus should be requested
     */
    var requestFocus = false

    /**
     * ID resource for the left icon
     */
    var leftIconResId = 0

    /**
     * ID resource for the right icon
     */
    var rightIconResId = 0

    /**
     * Description for the left icon, used for accessibility
     */
    var leftIconDescription: String? = null

    /**
     * Description for the right icon, used for accessibility
     */
    var rightIconDescription: String? = null

    /**
     * Description for the clear button, used for accessibility
     */
    var clearIconDescription: String? = null

    /**
     * Description for the password show icon, used for accessibility
     */
    var showPasswordIconDescription: String? = null

    /**
     * Description for the password hide icon, used for accessibility
     */
    var hidePasswordIconDescription: String? = null

    /**
     * Content description, used for accessibility
     */
    var tfcContentDescription: String? = null

    /**
     * Helper text to display
     */
    var helperText: CharSequence? = null

    /**
     * Text value to use
     */
    var textValue: String? = null

    /**
     * Type of input
     */
    var inputType = 0

    /**
     * Text to use as a hint in the label.
     */
    var hintText: String? = null

    /**
     * The constructor reads every attribute eagerly and then recycles the TypedArray, so
     * attrsTypedArray must not be read after construction, and the caller must not recycle it
     * again.
     */
    init {
        try {
            with(attrsTypedArray) {
                // The fallback is the current state's value, DEFAULT (0), so a missing attribute
                // yields DEFAULT; an unknown integer also maps to DEFAULT through findByValue.
                textFieldState = OttoTextFieldState.findByValue(
                    getInt(R.styleable.OttoTextField_tfc_state,
                        textFieldState.value
                    )
                )
                sensitiveData = getBoolean(R.styleable.OttoTextField_tfc_sensitiveData, false)
                sandboxMode = getBoolean(R.styleable.OttoTextField_tfc_sandbox, false)
                isSmall = getBoolean(R.styleable.OttoTextField_tfc_useSmall, false)
                enableClearButton = getBoolean(R.styleable.OttoTextField_tfc_enableClearButton, false)
                disabled = getBoolean(R.styleable.OttoTextField_tfc_disabled, false)
                requestFocus = getBoolean(R.styleable.OttoTextField_tfc_requestFocus, false)
                // Zero means no icon, as a missing attribute returns 0 and no valid resource ID is
                // 0.
                leftIconResId = getResourceId(R.styleable.OttoTextField_tfc_leftIcon, 0)
                rightIconResId = getResourceId(R.styleable.OttoTextField_tfc_rightIcon, 0)
                // getString returns null when the attribute is absent, so each description, label
                // and text stays null rather than empty.
                leftIconDescription = getString(R.styleable.OttoTextField_tfc_leftIcon_description)
                rightIconDescription = getString(R.styleable.OttoTextField_tfc_rightIcon_description)
                clearIconDescription = getString(R.styleable.OttoTextField_tfc_clearIcon_description)
                showPasswordIconDescription = getString(R.styleable.OttoTextField_tfc_showPasswordIcon_description)
                hidePasswordIconDescription = getString(R.styleable.OttoTextField_tfc_hidePasswordIcon_description)
                tfcContentDescription = getString(R.styleable.OttoTextField_tfc_contentDescription)
                // Read as a String although the field is a CharSequence, so any styled spans in
                // the resource are dropped.
                helperText = getString(R.styleable.OttoTextField_tfc_helperText)
                textValue = getString(R.styleable.OttoTextField_tfc_textValue)
                // Zero is the fallback when no input type is set in xml.
                inputType = getInt(R.styleable.OttoTextField_tfc_inputType, 0)
                hintText = getString(R.styleable.OttoTextField_tfc_label)
            }
        } finally {
            // Recycling sits in finally so the array goes back to the pool even when a read
            // throws; the exception still propagates, leaving later fields at their defaults.
            attrsTypedArray.recycle()
        }
    }
}
