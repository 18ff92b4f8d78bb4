package com.zalsavel.ui.components

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.extentions.disableCopyPaste

/**
 * Compound text field built on a Material TextInputLayout and its edit text. Styled attributes are
 * read once, during construction, into the private fields below. Those fields then choose the
 * layout and configure the child views. After that, the public set*State methods move the field
 * between the four State values, and each of them repaints the border, hint, helper text and
 * icons.
 */
@Deprecated("This component is deprecated, please migrate to OttoTextField")
class TextFieldComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.style.TextFieldComponent_Otto
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val textInputLayout: TextInputLayout
    private val textInputEditText: TextInputEditText
    /**
     * Obtained in a field initializer so that initAttributes can read it before any view exists.
     * It is recycled at the end of init, so it must not be read again after construction.
     */
    private var attributes: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.OttoTextField)
    /**
     * 0 means no icon, because both icon setters ignore ids that are not greater than 0.
     */
    private var leftIconResId: Int = 0
    private var rightIconResId: Int = 0
    private var leftIcon: Drawable? = null
    private var rightIcon: Drawable? = null
    private var leftIconDescription: String? = null
    private var rightIconDescription: String? = null
    private var tfcContentDescription: String? = null
    private var helperText: String? = null
    private var textValue: String? = null
    private var hintText: String? = null
    private var inputType: Int = 0
    private var isSmall: Boolean = false
    /**
     * Public but read only by setDisabledState. Changing it has no visible effect until
     * setDisabledState is called.
     */
    var disabled: Boolean = false
    private var enableClearButton: Boolean = false
    private var sandboxMode: Boolean = false
    private var sensitiveData: Boolean = false
    private var requestFocus: Boolean = false
    /**
     * Tracks the last state applied by the state setters. The clear button, the sandbox watcher
     * and onSaveInstanceState all branch on it.
     */
    private var state: State = State.DEFAULT
    /**
     * Notified after the clear button has emptied the field, and only when the tap landed in the
     * clear area while in DEFAULT state.
     */
    var textFieldClearClickedListener: TextFieldClearClickedListener? = null

    val editTextView: TextInputEditText
        get() = textInputEditText

    val text: String
        get() = editTextView.text.toString()

    val textInputLayoutView: TextInputLayout
        get() = textInputLayout

    /**
     * The order matters. Attributes must be read first because isSmall picks the layout. The two
     * children can only be found after inflation. They must be assigned before initChildViews uses
     * them. Recycling comes last because initChildViews still reads fields filled from the
     * attributes.
     */
    init {
        initAttributes()
        inflateViews(context)
        textInputLayout = findViewById(R.id.text_field_layout)
        textInputEditText = findViewById(R.id.text_field_edit_text)
        initChildViews(context)
        attributes.recycle()
    }

    /**
     * Inflates one of two layouts directly into this ConstraintLayout. Both layouts must contain
     * the text_field_layout and text_field_edit_text ids, or the findViewById calls in init fail.
     */
    private fun inflateViews(context: Context) {
        if (isSmall) {
            inflate(context, R.layout.text_field_small, this)
        } else if (!isSmall) {
            inflate(context, R.layout.text_field, this)
        }
    }

    private fun initAttributes() {
        with(attributes) {
            sensitiveData = getBoolean(R.styleable.OttoTextField_tfc_sensitiveData, false)
            sandboxMode = getBoolean(R.styleable.OttoTextField_tfc_sandbox, false)
            isSmall = getBoolean(R.styleable.OttoTextField_tfc_useSmall, false)
            enableClearButton = getBoolean(R.styleable.OttoTextField_tfc_enableClearButton, false)
            disabled = getBoolean(R.styleable.OttoTextField_tfc_disabled, false)
            requestFocus = getBoolean(R.styleable.OttoTextField_tfc_requestFocus, false)
            leftIconResId = getResourceId(R.styleable.OttoTextField_tfc_leftIcon, 0)
            rightIconResId = getResourceId(R.styleable.OttoTextField_tfc_rightIcon, 0)
            leftIconDescription = getString(R.styleable.OttoTextField_tfc_leftIcon_description)
            rightIconDescription = getString(R.styleable.OttoTextField_tfc_rightIcon_description)
            tfcContentDescription = getString(R.styleable.OttoTextField_tfc_contentDescription)
            helperText = getString(R.styleable.OttoTextField_tfc_helperText)
            textValue = getString(R.styleable.OttoTextField_tfc_textValue)
            // TYPE_NULL (0) is the default when the attribute is absent, and it is then applied to
            // the edit text unchanged.
            inputType = getInt(R.styleable.OttoTextField_tfc_inputType, InputType.TYPE_NULL)
            hintText = getString(R.styleable.OttoTextField_tfc_label)
        }
    }

    private fun initChildViews(context: Context) {
        // The font is skipped in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode) {
            textInputLayout.setTypeface(ResourcesCompat.getFont(context, R.font.zen_screen))
        }
        with(textInputLayout) {
            hint = hintText
            setHintTextAppearance(R.style.OttoTextField_Hint)
        }
        with(textInputEditText) {
            setInputType(this@TextFieldComponent.inputType)
        }

        // With the default id of 0 these calls do nothing, so no start or end icon is installed.
        setLeftIconWithTint(leftIconResId, ContextCompat.getColor(context, R.color.iconDefault))
        setRightIconWithTint(rightIconResId, ContextCompat.getColor(context, R.color.iconDefault))

        if(enableClearButton) {
            setClearTextFieldButton(textInputEditText)
        }

        // The infix or binds tighter than ==, so this is an exact match against 0x80 | 0x1 = 0x81.
        // An input type with extra flags, such as 0x81 | 0x4000, does not get the toggle.
        if(inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD
            or InputType.TYPE_CLASS_TEXT) {
            // Each view holds only one touch listener. When the clear button is also enabled, the
            // toggle's listener, set later, is the one that handles taps.
            setPasswordVisbilityToggle(textInputEditText)
        }

        if(sensitiveData) {
            textInputEditText.disableCopyPaste()
        }

        if(sandboxMode) {
            setSandboxTextListener(textInputEditText)
        }

        if(requestFocus) {
            textInputEditText.requestFocus()
        }

        // These run after the listeners are attached. As a result, setting the initial text
        // already fires the clear, password and sandbox watchers.
        setHelperText(helperText)
        setTextValue(textValue)
        setTextFieldContentDescription(tfcContentDescription)
        // Only takes effect when the tfc_disabled attribute was true.
        setDisabledState()
    }

    /**
     * Wires the end icon as a clear button through three listeners that share the state field. A
     * text watcher and a focus listener swap between the cross icon and the configured right icon.
     * A touch listener clears the text when the right-hand area is tapped.
     */
    private fun setClearTextFieldButton(editText: TextInputEditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The cross is shown only while there is text and the field is in DEFAULT state. In
            // ERROR, SUCCESS or DISABLED the configured right icon is restored, so clearing is not
            // offered over a status icon.
            override fun afterTextChanged(editable: Editable) {
                if (editable.isNotEmpty()) {
                    if (state == TextFieldComponent.State.DEFAULT) {
                        setRightIconWithTint(R.drawable.otto_icon_circles_circle_cross_s, ContextCompat.getColor(editText.context, R.color.iconDefault))
                    } else {
                        setRightIconWithTint(rightIconResId, ContextCompat.getColor(editText.context, R.color.iconDefault))
                    }
                } else {
                    setRightIconWithTint(rightIconResId, ContextCompat.getColor(editText.context, R.color.iconDefault))
                }
            }
        })

        editText.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    // x and width are both relative to the field itself, so the hit test works
                    // wherever the field is placed. A hit returns true to consume the event, so
                    // the tap does not also move the cursor.
                    if (state == TextFieldComponent.State.DEFAULT && event.x >= (editText.width - editText.compoundPaddingRight)) {
                        editText.requestFocus()
                        editText.setText("")
                        if (textFieldClearClickedListener != null) {
                            textFieldClearClickedListener?.onClearTextFieldClicked()
                        }
                        return true
                    }
                    return false
                }
                return false
            }
        })

        // On focus gain, the cross appears only if text is already present. On focus loss, the
        // configured right icon always returns, whatever the text.
        editText.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                if (textInputEditText.text.isNullOrEmpty()) {
                    setRightIconWithTint(rightIconResId, ContextCompat.getColor(editText.context, R.color.iconDefault))
                } else {
                    setRightIconWithTint(R.drawable.otto_icon_circles_circle_cross_s, ContextCompat.getColor(editText.context, R.color.iconDefault))
                }
            } else {
                setRightIconWithTint(rightIconResId,  ContextCompat.getColor(editText.context, R.color.iconDefault))
            }
        }
    }

    /**
     * Adds a show/hide toggle to the end icon. The local isPasswordVisible flag is captured by
     * both listeners below, so it is shared state per field instance, and each call starts it at
     * false (masked).
     */
    private fun setPasswordVisbilityToggle(editText: TextInputEditText) {
        var isPasswordVisible = false

        if (!editText.isInEditMode) {
            // Applies the custom font to the edit text itself here, in addition to the
            // layout-level typeface set in initChildViews.
            editText.setTypeface(ResourcesCompat.getFont(editText.context, R.font.zen_screen))
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only the show icon is set here, and only while masked and non-empty. Emptying the
            // field does not change the icon back.
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null && editable.isNotEmpty()) {
                    if (!isPasswordVisible) {
                        setRightIconWithTint(R.drawable.otto_icon_symbols_show_s, ContextCompat.getColor(editText.context, R.color.iconDefault))
                    }
                }
            }
        })

        editText.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    // Uses the same right-edge hit test as the clear button. A hit flips the input
                    // type and the icon together, then returns true so the tap is consumed.
                    if (event.x >= (editText.width - editText.compoundPaddingRight)) {
                        editText.requestFocus()
                        if (isPasswordVisible) {
                            editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                            setRightIconWithTint(R.drawable.otto_icon_symbols_show_s, ContextCompat.getColor(editText.context, R.color.iconDefault))
                            isPasswordVisible = false
                        } else {
                            // The visible password variation shows the text unmasked; restoring
                            // the password variation above masks it again.
                            editText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                            setRightIconWithTint(R.drawable.otto_icon_symbols_hide_s, ContextCompat.getColor(editText.context, R.color.iconDefault))
                            isPasswordVisible = true
                        }
                        return true
                    }
                    return false
                }
                return false
            }
        })
    }

    /**
     * Development aid driven by the typed text. Text containing "success" wins over "error"; for
     * example, "error success" gives SUCCESS. Other non-empty text resets only an ERROR or SUCCESS
     * state. Empty text leaves the state as it is.
     */
    private fun setSandboxTextListener(editText: TextInputEditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                if(editable.isNotEmpty()) {
                    if(editable.contains("success")) {
                        setSuccessState()
                    } else if (editable.contains("error")) {
                        // Uses the resource overload, which skips the change when the string
                        // resolves empty.
                        setErrorState(R.string.text_field_error_text)
                    } else {
                        if (state == State.ERROR || state == State.SUCCESS) {
                            resetState()
                        }
                    }
                }
            }
        })
    }

    /**
     * Dispatches a State to its setter. For ERROR, a null or empty errorText changes nothing,
     * because the String overload returns early.
     */
    private fun setState(state: TextFieldComponent.State, errorText: String? = null) {
        when (state) {
            TextFieldComponent.State.ERROR -> {
                errorText.let {
                    setErrorState(it)
                }
            }
            TextFieldComponent.State.SUCCESS -> setSuccessState()
            TextFieldComponent.State.DEFAULT -> resetState()
            TextFieldComponent.State.DISABLED -> setDisabledState()
        }
    }

    /**
     * Restores only this view, so the children are not restored from their own ids. Text and state
     * come back solely through the Bundle handled in onRestoreInstanceState.
     */
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable?>) {
        dispatchThawSelfOnly(container)
    }

    /**
     * Freezes only this view, pairing with dispatchRestoreInstanceState above. Child edit text
     * state is not saved separately.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable?>?) {
        dispatchFreezeSelfOnly(container)
    }

    /**
     * The text is restored before the state. In sandbox mode the text watcher may set a state
     * first, and setState then applies the saved one. valueOf expects the enum name, such as
     * "ERROR", which is what onSaveInstanceState stores.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            setTextValue(state.getString(PARAM_TEXT_VALUE))
            state.getString(PARAM_STATE)?.let {
                TextFieldComponent.State.valueOf(it).let { restoredState ->
                    setState(restoredState, state.getString(PARAM_ERROR_TEXT_VALUE))
                }
            }
            // The saved super state is unwrapped from the Bundle so the parent class receives the
            // object it produced itself.
            super.onRestoreInstanceState(state.getParcelable(PARAM_SUPER_STATE))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Packs the parent's state together with the text, the current error text and state.name into
     * one Bundle. The keys must match those read in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(): Parcelable {
        return Bundle().apply {
            putParcelable(PARAM_SUPER_STATE, super.onSaveInstanceState())
            putString(PARAM_TEXT_VALUE, text)
            putString(PARAM_ERROR_TEXT_VALUE, "${textInputLayoutView.error}")
            putString(PARAM_STATE, state.name)
        }
    }

    /**
     * Returns the look to DEFAULT. It disables error display, which also removes any shown error
     * message, and repaints both configured icons with the default tint. It does not undo the
     * enabled flags changed by setDisabledState.
     */
    fun resetState() {
        with(textInputLayout) {
            setBoxStrokeColor(ContextCompat.getColor(this@TextFieldComponent.context, R.color.borderFormFocus))
            setHintTextAppearance(R.style.OttoTextField_Hint)
            setHelperTextTextAppearance(R.style.OttoTextField_Helper)
            setErrorEnabled(false)
        }
        this.setRightIconWithTint(rightIconResId, ContextCompat.getColor(context, R.color.iconDefault))
        this.setLeftIconWithTint(leftIconResId, ContextCompat.getColor(context, R.color.iconDefault))
        this.state = TextFieldComponent.State.DEFAULT
    }

    /**
     * Does nothing unless disabled is true and the field is not already DISABLED, so repeated
     * calls are harmless. It turns off focus, clicks and long clicks on the edit text, then greys
     * the box and icons.
     */
    fun setDisabledState() {
        if (disabled && state != TextFieldComponent.State.DISABLED) {
            with(textInputEditText) {
                isFocusableInTouchMode = false
                isClickable = false
                isLongClickable = false
                isEnabled = false
            }
            textInputLayout.apply {
                setBoxBackgroundColor(ContextCompat.getColor(this@TextFieldComponent.context, R.color.actionSecondaryBackgroundDisabledV2))
                setBoxStrokeColor(ContextCompat.getColor(this@TextFieldComponent.context, R.color.textfield_border_selector))
            }
            this.setRightIconWithTint(rightIconResId, ContextCompat.getColor(context, R.color.iconDisabled))
            this.setLeftIconWithTint(leftIconResId, ContextCompat.getColor(context, R.color.iconDisabled))
            this.state = TextFieldComponent.State.DISABLED
        }
    }

    /**
     * Resolves the resource and applies it only when the string is non-empty. Otherwise the state
     * is left unchanged.
     */
    fun setErrorState(errorTextResource: Int) {
        if(!context.getString(errorTextResource).isNullOrEmpty()) {
            setErrorState(context.getString(errorTextResource))
        }
    }

    /**
     * Null or empty text is ignored, and state stays as it was. Both the activated and
     * non-activated entries map to the same color, so the error border and text look the same
     * whether or not the layout is activated.
     */
    fun setErrorState(errorTextValue: String?) {
        if (!errorTextValue.isNullOrEmpty()) {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_activated),
                intArrayOf(-android.R.attr.state_activated)
            )
            val strokeColors = intArrayOf(
                ContextCompat.getColor(context, R.color.borderError),
                ContextCompat.getColor(context, R.color.borderError)
            )
            val errorTextColors = intArrayOf(
                ContextCompat.getColor(context, R.color.textError),
                ContextCompat.getColor(context, R.color.textError)
            )
            with(textInputLayout) {
                setBoxStrokeErrorColor(ColorStateList(states, strokeColors))
                setErrorTextColor(ColorStateList(states, errorTextColors))
                error = errorTextValue
                setErrorIconDrawable(
                    VectorDrawableCompat.create(
                        resources,
                        R.drawable.otto_icon_circles_warning_s,
                        this@TextFieldComponent.context.theme
                    )
                )
            }
            // Only the start icon is retinted for errors. The end icon keeps whatever was last
            // set.
            this.setLeftIconWithTint(leftIconResId, ContextCompat.getColor(context, R.color.iconErrorSmall))
            // textinput_error is the id of the layout's error text view. It can only be found
            // after error text has been set above, and it gets a grid_1x top padding.
            findViewById<AppCompatTextView>(R.id.textinput_error)
                ?.setPadding(0, resources.getDimension(R.dimen.grid_1x).toInt(), 0, 0)
            this.state = TextFieldComponent.State.ERROR
        }
    }

    /**
     * Blank or null input is ignored, so this method cannot remove helper text once it is set.
     */
    fun setHelperText(helperText: CharSequence?) {
        if(!helperText.isNullOrBlank()) {
            with(textInputLayout) {
                isHelperTextEnabled = true
                setHelperText(helperText)
            }
            // The helper text view is looked up after enabling helper text, and gets the same
            // grid_1x top padding as the error text.
            findViewById<AppCompatTextView>(R.id.textinput_helper_text).let {
                it.setPadding(0, resources.getDimension(R.dimen.grid_1x).toInt(), 0, 0)
            }
        }
    }

    /**
     * Blank or null input is ignored, leaving the previous hint in place.
     */
    fun setHintText(hintText: CharSequence?) {
        if(!hintText.isNullOrBlank()) {
            with(textInputLayout) {
                hint = hintText
                setHintTextAppearance(R.style.OttoTextField_Hint)
            }
        }
    }

    /**
     * Builds the start icon from a vector resource. Ids not greater than 0 do nothing. mutate
     * gives this drawable its own state, so tinting it does not change other drawables loaded from
     * the same resource.
     */
    fun setLeftIconWithTint(iconResId: Int, tintColor: Int) {
        if (iconResId > 0) {
            /*
             * Wrapping drawable, setting tint and updating intended properties to handle this on pre-api 21 devices
             */
            val wrappedDrawable: Drawable =
                DrawableCompat.wrap(
                    VectorDrawableCompat.create(
                        context.resources,
                        iconResId,
                        context.theme
                    )!!
                ).mutate()
            // Both states share tintColor, so the icon color does not depend on the activated
            // state.
            val iconTint = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_activated),
                    intArrayOf(-android.R.attr.state_activated)
                ),
                intArrayOf(
                    tintColor,
                    tintColor
                )
            )
            with(textInputLayout) {
                startIconDrawable = wrappedDrawable
                setStartIconTintList(iconTint)
                setStartIconContentDescription(leftIconDescription)
            }
            leftIcon = wrappedDrawable
            // On API 21 (LOLLIPOP) and above, the wrapped drawable is tinted directly. Below that,
            // a SRC_IN color filter paints the same color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(wrappedDrawable, tintColor)
            } else {
                wrappedDrawable.mutate()
                    .setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
            }
            }
    }

    /**
     * Works the same way as setLeftIconWithTint, but for the end icon. Every call for an id
     * greater than 0 switches the layout to END_ICON_CUSTOM, so the supplied drawable is the one
     * shown.
     */
    fun setRightIconWithTint(iconResId: Int, tintColor: Int) {
        if (iconResId > 0) {
            /*
             * Wrapping drawable, setting tint and updating intended properties to handle this on pre-api 21 devices
             */
            with(
                DrawableCompat.wrap(
                    VectorDrawableCompat.create(
                        context.resources,
                        iconResId,
                        context.theme
                    )!!
                ).mutate()
            ) {
                val iconTint = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_activated),
                        intArrayOf(-android.R.attr.state_activated)
                    ),
                    intArrayOf(
                        tintColor,
                        tintColor
                    )
                )
                // Captured here because inside the nested with(textInputLayout) block, this refers
                // to the layout rather than the drawable.
                val icon = this
                with(textInputLayout) {
                    endIconMode = TextInputLayout.END_ICON_CUSTOM
                    endIconDrawable = icon
                    setEndIconTintList(iconTint)
                    setEndIconContentDescription(rightIconDescription)
                }
                rightIcon = this
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableCompat.setTint(this, tintColor)
                } else {
                    this.mutate()
                        .setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    /**
     * Shows the tick icon in place of the configured right icon. Disabling error display removes
     * any error message left from ERROR.
     */
    fun setSuccessState() {
        with(textInputLayout) {
            setBoxStrokeColor(ContextCompat.getColor(this@TextFieldComponent.context, R.color.borderSuccess))
            setHintTextAppearance(R.style.OttoTextField_Hint_Success)
            setHelperTextTextAppearance(R.style.OttoTextField_Helper_Success)
            setErrorEnabled(false)
        }
        this.setRightIconWithTint(R.drawable.otto_icon_circles_circle_tick_s, ContextCompat.getColor(context, R.color.iconSuccessSmall))
        this.setLeftIconWithTint(leftIconResId, ContextCompat.getColor(context, R.color.iconSuccessSmall))
        this.state = TextFieldComponent.State.SUCCESS
    }

    /**
     * Installs a new delegate on every call, replacing the previous one, so only the latest
     * description is used.
     */
    fun setTextFieldContentDescription(contentDescription: String?) {
        textInputLayout.setTextInputAccessibilityDelegate(
            CustomTextInputLayoutAccessibilityDelegate(
                textInputLayout,
                contentDescription
            )
        )
    }

    /**
     * setText fires every attached text watcher, so this can change icons and, in sandbox mode,
     * the state.
     */
    fun setTextValue(textValue: String?) {
        textInputEditText.setText(textValue)
    }


    /**
     * Fills the accessibility node from the layout at the time it is read. A non-empty
     * contentDescription replaces the typed text. When there is no text, the hint is spoken as the
     * text.
     */
    class CustomTextInputLayoutAccessibilityDelegate(private val layout: TextInputLayout,
                                                     private val contentDescription: String?) : TextInputLayout.AccessibilityDelegate(layout) {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)

            // Provide the text content (edit text value or content description, label or error message)
            // to the node info manually.

            val editText = layout.editText
            var text: CharSequence? = editText?.text
            if (!contentDescription.isNullOrEmpty()) {
                text = this.contentDescription
            }
            val hint = layout.hint
            val error = layout.error
            val hasText = !TextUtils.isEmpty(text)
            val hasHint = !TextUtils.isEmpty(hint)
            val hasError = !TextUtils.isEmpty(error)
            // For example, with an empty field, no description and hint "Name", both text and
            // hintText become "Name", and isShowingHintText is true.
            if (hasText) {
                info.text = text
            } else if (hasHint) {
                info.text = hint
            }

            if (hasHint) {
                info.hintText = hint
                // This runs only when hasHint is true, so it reduces to !hasText.
                info.isShowingHintText = !hasText && hasHint
            }

            // Any error text marks the node as invalid content, in addition to exposing the
            // message.
            if (hasError) {
                info.error = error
                info.isContentInvalid = true
            }
        }
    }

    /**
     * The lowercase labels are not used for saving or restoring, which rely on name instead.
     */
    enum class State(val state: String) {
        ERROR("error"), SUCCESS("success"), DEFAULT("default"), DISABLED("disabled")
    }

    interface TextFieldClearClickedListener {
        fun onClearTextFieldClicked()
    }

    companion object {

        /**
         * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState. Renaming one
         * breaks restoring from an existing save.
         */
        private const val PARAM_TEXT_VALUE = "textValue"
        private const val PARAM_STATE = "state"
        private const val PARAM_ERROR_TEXT_VALUE = "errorTextValue"
        private const val PARAM_SUPER_STATE = "superState"
    }
}
