/*
 * Builds a form field from an inflated TextInputLayout and TextInputEditText and drives its look
 * from a single state value: DEFAULT, SUCCESS, ERROR or DISABLED. Construction reads the styled
 * attributes, inflates the small or regular layout, and then initUI pushes each attribute through
 * the public setters. The right-hand icon is redrawn on state changes, and on focus and text
 * changes wherever listeners are attached. setRightIconWithTint routes each redraw to the password
 * toggle, the error-icon path or setRightIcon. The clear button and the password toggle are click
 * listeners on the end icon or the error icon. The view saves its text, error message and state in
 * its own Bundle and keeps its child views out of the save and restore pass.
 */
package com.zalsavel.ui.components.textfield

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import androidx.annotation.StringRes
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
import com.zalsavel.ui.extentions.enableCopyPaste

/**
 * OttoTextField is a text input component for input validation and capturing information from the user. 
 * It supports different states (default, error, success, disabled) and various features like password visibility 
 * toggle, clear button, helper text, and copy/paste protection for sensitive data.
 *
 * Differences compared to stock Android TextInputLayout:
 * - Predefined states (default, error, success, disabled) with consistent styling
 * - Built-in password visibility toggle with show/hide functionality
 * - Clear button that appears when text is entered
 * - Helper text support with proper styling
 * - Custom start and end icons with specific tint colors for different states
 * - Copy/paste protection for sensitive data
 * - Custom font family (Zen Screen)
 * - Accessibility improvements with custom content descriptions
 * - Special sandbox mode for testing states (typing "error" shows the error state, typing "success" the success state)
 */
class OttoTextField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.style.OttoTextField) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; renaming one means
     * state saved under the old key is no longer found.
     */
    companion object {
        private const val PARAM_SUPER_STATE = "superState"
        private const val PARAM_TEXT_VALUE = "textValue"
        private const val PARAM_ERROR_TEXT_VALUE = "errorTextValue"
        private const val PARAM_STATE = "state"
    }

    /**
     * Starts false, so a password field first shows masked text with the hide icon; only
     * togglePasswordVisibility flips it.
     */
    private var isPasswordVisible: Boolean = false
    /**
     * Assigned once in initAttributes, before inflation, because inflateViews reads isSmall and
     * most icon code reads inputType, rightIconResId and enableClearButton from it.
     */
    private lateinit var componentAttributes: OttoTextFieldAttributes
    /**
     * Kept because setRightIcon re-applies it to the end icon on every redraw, and the error paths
     * fall back to it.
     */
    private var rightIconDescription: String? = null
    private var clearIconDescription: String? = null
    private var showPasswordIconDescription: String? = null
    private var hidePasswordIconDescription: String? = null
    /**
     * Setting this only records the flag; setDisabledState is what applies the disabled look.
     */
    var disabled = false

    /**
     * The icon code branches on this value, so it must hold the right state before any icon setter
     * runs; it is declared before the init block, so it is already DEFAULT when init starts.
     */
    private var state: OttoTextFieldState = OttoTextFieldState.DEFAULT

    /**
     * The order matters: attributes come first because inflateViews picks the layout from them,
     * and initUI needs the inflated children because the view getters look them up by id.
     */
    init {
        initAttributes(attrs)
        inflateViews(context)
        initUI()
    }

    /**
     * EditText
     */
    val textInputEditText: TextInputEditText
        get() = findViewById(R.id.text_field_edit_text)

    /**
     * Input Layout
     */
    val textInputLayout: TextInputLayout
        get() = findViewById(R.id.text_field_layout)

    /**
     * Alias of textInputEditText; like it, each read does a fresh findViewById rather than
     * returning a cached view.
     */
    val editTextView: TextInputEditText
        get() = textInputEditText

    /**
     * Alias of textInputLayout, looked up again on every read.
     */
    val textInputLayoutView: TextInputLayout
        get() = textInputLayout

    private fun getErrorIconContentDescription(textInputLayout: TextInputLayout): CharSequence? {
        val errorIcon = textInputLayout.findViewById<View>(R.id.text_input_error_icon)
        return errorIcon.contentDescription
    }

    /**
     * Both layouts must contain text_field_layout and text_field_edit_text, since every getter
     * finds the views by those ids.
     */
    private fun inflateViews(context: Context) {
        if (componentAttributes.isSmall) {
            inflate(context, R.layout.component_text_field_small, this)
        } else {
            inflate(context, R.layout.component_text_field, this)
        }
    }

    private fun initAttributes(attrs: AttributeSet?) {
        // Read once at construction; later changes go through the public setters and never update
        // componentAttributes.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OttoTextField)
        componentAttributes = OttoTextFieldAttributes(typedArray)
    }

    private fun initUI() {
        // isInEditMode is true in the layout editor preview, where the font load is skipped.
        if (!isInEditMode) {
            textInputLayout.typeface = ResourcesCompat.getFont(context, R.font.zen_screen)
        }

        // Set first because every icon setter below branches on state.
        state = componentAttributes.textFieldState
        setLeftIconContentDescription(componentAttributes.leftIconDescription)
        setRightIconContentDescription(componentAttributes.rightIconDescription)
        setClearIconContentDescription(componentAttributes.clearIconDescription)
        setShowPasswordIconContentDescription(componentAttributes.showPasswordIconDescription)
        setHidePasswordIconContentDescription(componentAttributes.hidePasswordIconDescription)
        setTextFieldContentDescription(componentAttributes.tfcContentDescription)
        setDisableCopyPaste(componentAttributes.sensitiveData)
        // The clear-button and sandbox watchers are registered before setTextValue runs, so the
        // initial text already passes through them; for example, a sandbox field whose initial
        // text contains "error" opens in ERROR.
        setSandboxMode(componentAttributes.sandboxMode)
        setInputType(componentAttributes.inputType)
        setHintText(componentAttributes.hintText)
        setEnableClearButton(componentAttributes.enableClearButton)
        // Only stores the flag; setDisabledState at the end applies it once the icons exist.
        setTfcDisabled(componentAttributes.disabled)
        setRequestFocus(componentAttributes.requestFocus)
        // Both icons start with the default tint; for password input, setRightIconWithTint ignores
        // these arguments and draws the visibility toggle instead.
        setLeftIconWithTint(componentAttributes.leftIconResId, ContextCompat.getColor(context, R.color.iconDefault))
        setRightIconWithTint(componentAttributes.rightIconResId, ContextCompat.getColor(context, R.color.iconDefault))
        setHelperText(componentAttributes.helperText)
        setTextValue(value = componentAttributes.textValue)
        setDisabledState()
    }

    /**
     * Restores the right icon after the clear action no longer applies: the end icon does nothing
     * on tap, the error icon just focuses the field, and the tint follows state before the redraw.
     */
    private fun resetRightIcon() {
        textInputLayout.setEndIconOnClickListener {}
        textInputLayout.setErrorIconOnClickListener {
            requestFocus()
        }
        val rightIconTint = when (state) {
            OttoTextFieldState.SUCCESS -> R.color.iconSuccessSmall
            OttoTextFieldState.ERROR -> R.color.iconErrorSmall
            else -> R.color.iconDefault
        }
        setRightIconWithTint(componentAttributes.rightIconResId, ContextCompat.getColor(context, rightIconTint))
    }

    /**
     * Runs after every edit. Non-empty text shows the cross, or the error-state clear icon in
     * ERROR. Empty text restores the configured right icon. DISABLED leaves the icon untouched.
     */
    private fun setClearTextFieldButton(textInputEditText: TextInputEditText) {
        textInputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    when (state) {
                        // In SUCCESS the cross still takes the default tint, not the success tint.
                        OttoTextFieldState.DEFAULT, OttoTextFieldState.SUCCESS ->
                            setRightIcon(
                                R.drawable.otto_icon_circles_circle_cross_s,
                                ContextCompat.getColor(textInputEditText.context, R.color.iconDefault)
                            )
                        OttoTextFieldState.ERROR -> setClearIconInErrorState()
                        OttoTextFieldState.DISABLED -> {}
                    }
                } else {
                    when (state) {
                        OttoTextFieldState.DEFAULT ->
                            setRightIcon(
                                componentAttributes.rightIconResId,
                                ContextCompat.getColor(textInputEditText.context, R.color.iconDefault)
                            )
                        // With empty text in SUCCESS, setRightIcon runs directly; for example,
                        // with rightIconResId 0 and non-password input it draws the circle tick in
                        // iconSuccessSmall.
                        OttoTextFieldState.SUCCESS ->
                            setRightIcon(
                                componentAttributes.rightIconResId,
                                ContextCompat.getColor(textInputEditText.context, R.color.iconSuccessSmall)
                            )
                        OttoTextFieldState.ERROR -> setClearIconInErrorState()
                        OttoTextFieldState.DISABLED -> {}
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // A view keeps one focus listener, so the ERROR password branch of
        // setRightIconForErrorState replaces this one when it runs.
        textInputEditText.setOnFocusChangeListener { _, hasFocus ->
            setRightIconOnFocusChanged(hasFocus, textInputEditText.text)
        }
    }

    /**
     * Labels the layout's error icon for accessibility; the view comes back from findViewById with
     * a non-null type, so a missing view would throw.
     */
    private fun setErrorIconContentDescription(
        textInputLayout: TextInputLayout,
        errorContentDescription: CharSequence?
    ) {
        val errorIcon = textInputLayout.findViewById<View>(R.id.text_input_error_icon)
        errorIcon.contentDescription = errorContentDescription
    }

    /**
     * Hidden mode sets TYPE_CLASS_TEXT with the password variation. Visible mode sets
     * TYPE_CLASS_TEXT with the visible password variation.
     */
    private fun setPasswordVisibilityIcon() {
        // Masked: the field is set to a text password type and the hide icon is shown.
        if (!isPasswordVisible) {
            textInputEditText.inputType =
                (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            // In ERROR the toggle goes through the error icon with the error tint; otherwise it is
            // the end icon with the default tint.
            if (state == OttoTextFieldState.ERROR) {
                setRightIconForErrorState(
                    R.drawable.otto_icon_symbols_hide_s,
                    ContextCompat.getColor(context, R.color.iconErrorSmall)
                )
            } else {
                setRightIcon(
                    R.drawable.otto_icon_symbols_hide_s,
                    ContextCompat.getColor(context, R.color.iconDefault)
                )
            }
            // Assigned after setRightIcon, which writes rightIconDescription, so the hide
            // description is the one that sticks.
            textInputLayout.endIconContentDescription = hidePasswordIconDescription
        } else {
            textInputEditText.inputType =
                (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            if (state == OttoTextFieldState.ERROR) {
                setRightIconForErrorState(
                    R.drawable.otto_icon_symbols_show_s,
                    ContextCompat.getColor(context, R.color.iconErrorSmall)
                )
            } else
                setRightIcon(
                    R.drawable.otto_icon_symbols_show_s,
                    ContextCompat.getColor(context, R.color.iconDefault)
                )
            textInputLayout.endIconContentDescription = showPasswordIconDescription
        }
        // Puts the caret after the last character once the input type has changed.
        textInputEditText.text?.let {
            textInputEditText.setSelection(it.length)
        }
    }

    private fun setRightIconForErrorState(rightIconResId: Int, color: Int) {
        // Matches only the exact value TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD from the
        // attributes; other password variations, such as number passwords, take the non-password
        // path.
        val isTextInputTypePassword =
            (componentAttributes.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        // Activated and non-activated get the same color, so the tint does not change with
        // activation.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_activated),
            intArrayOf(-android.R.attr.state_activated)
        )
        var iconContentDescription = rightIconDescription
        var errorDrawable =
            ContextCompat.getDrawable(context, R.drawable.otto_icon_symbols_error_s)

        // For example, a focused, masked password field with rightIconResId 0 shows the hide icon,
        // labelled with showPasswordIconDescription.
        if (isTextInputTypePassword && textInputEditText.isFocused) {
            if (!isPasswordVisible) {
                errorDrawable =
                    ContextCompat.getDrawable(context, R.drawable.otto_icon_symbols_hide_s)
                iconContentDescription = showPasswordIconDescription
            } else {
                errorDrawable =
                    ContextCompat.getDrawable(context, R.drawable.otto_icon_symbols_show_s)
                iconContentDescription = hidePasswordIconDescription
            }
        }
        // A positive rightIconResId overrides both the error glyph and the password icon chosen
        // above; `!!` throws if the vector cannot be built.
        if (rightIconResId > 0) {
            errorDrawable = DrawableCompat.wrap(
                VectorDrawableCompat.create(
                    context.resources,
                    rightIconResId,
                    context.theme
                )!!
            ).mutate()
        }
        val colors = intArrayOf(color, color)
        // The icon in ERROR is carried by the layout's error icon slot, whose drawable, tint and
        // click action are set here.
        textInputLayout.endIconMode = TextInputLayout.END_ICON_CUSTOM
        textInputLayout.errorIconDrawable = errorDrawable
        textInputLayout.setErrorIconTintList(ColorStateList(states, colors))
        // Uses the error_icon_content_description string only when no description was chosen
        // above.
        setErrorIconContentDescription(textInputLayout, iconContentDescription ?:resources.getString(R.string.error_icon_content_description))
        // The clear action wins over the password toggle: with the clear button enabled, focus and
        // text, tapping the error icon empties the field, which in turn fires the text watchers.
        if (componentAttributes.enableClearButton && textInputEditText.isFocused && text.isNotEmpty()) {
            setErrorIconContentDescription(textInputLayout, clearIconDescription)
            textInputLayout.setErrorIconOnClickListener {
                setTextValue("")

            }
        }
        else if (isTextInputTypePassword) {
            // The toggle is wired only while the field is focused; when unfocused, the error icon
            // keeps whatever click action it had before.
            if (textInputEditText.isFocused) {
                val passwordIconDescription: () -> Unit = {
                    requestFocus()
                    togglePasswordVisibility()
                }
                textInputLayout.setErrorIconOnClickListener {
                    passwordIconDescription()
                }
            }
            // Re-runs this method on every focus change while in ERROR, so focus brings the toggle
            // and blur brings back the error glyph; this replaces any earlier focus listener.
            textInputEditText.setOnFocusChangeListener { _, _ ->
                if (state == OttoTextFieldState.ERROR) {
                    setRightIconForErrorState(
                        componentAttributes.rightIconResId,
                        ContextCompat.getColor(context, R.color.iconErrorSmall)
                    )
                }
            }
        }
        else {
            // For non-password fields without an active clear action, tapping the error icon does
            // nothing.
            textInputLayout.setErrorIconOnClickListener { }
        }
    }

    /**
     * On gaining focus with the clear button enabled, empty text gets the configured icon and
     * non-empty text gets the cross; without the clear button nothing changes. Losing focus always
     * resets.
     */
    private fun setRightIconOnFocusChanged(hasFocus: Boolean, text: Editable?) {
        if (hasFocus) {
            if (componentAttributes.enableClearButton) {
                if (text.isNullOrEmpty()) {
                    resetRightIcon()
                } else {
                    setRightIconWithTint(
                        R.drawable.otto_icon_circles_circle_cross_s,
                        ContextCompat.getColor(context, R.color.iconDefault)
                    )
                }
            }
        }
        else
            resetRightIcon()
    }

    /**
     * "success" is checked before "error", so text containing both ends in SUCCESS. Emptying the
     * field changes nothing, so the last state stays.
     */
    private fun setSandboxTextListener(textInputEditText: TextInputEditText) {
        textInputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s?.isNotEmpty() == true) {
                    if (s.contains("success"))
                        setSuccessState()
                    else if (s.contains("error"))
                        // Every edit that still contains "error" calls setErrorState again, which
                        // redraws the icons.
                        setErrorState(R.string.text_field_error_text)
                    else if (state == OttoTextFieldState.ERROR || state == OttoTextFieldState.SUCCESS) {
                        // Only ERROR and SUCCESS fall back to DEFAULT; DEFAULT and DISABLED are
                        // left alone.
                        resetState()
                    }
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * errorMsg is used only for ERROR; a null or empty message leaves the state unchanged because
     * setErrorState returns early, and DISABLED takes effect only when the disabled flag is set.
     */
    private fun setTextFieldState(textFieldState: OttoTextFieldState, errorMsg: String? = null) {
        when (textFieldState) {
            OttoTextFieldState.DEFAULT -> {
                setDefaultState()
            }
            OttoTextFieldState.SUCCESS -> {
                setSuccessState()
            }
            OttoTextFieldState.ERROR -> {
                setErrorState(errorMsg)
            }
            OttoTextFieldState.DISABLED -> {
                setDisabledState()
            }
        }
    }

    /**
     * Flips the flag first, because setPasswordVisibilityIcon reads it to choose the input type,
     * icon and description.
     */
    private fun togglePasswordVisibility() {
        isPasswordVisible = !isPasswordVisible
        setPasswordVisibilityIcon()
    }

    /**
     * The child views carry the same ids in every instance, so they are kept out of the container;
     * this view's own Bundle brings the text back instead.
     */
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchThawSelfOnly(container)
    }

    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>?) {
        dispatchFreezeSelfOnly(container)
    }

    /**
     * Text is restored before the state, because restoring text fires the text watchers, which
     * read the current state to pick the right icon. The saved error message is passed to
     * setTextFieldState, so a saved ERROR state is shown again with its message.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            // A missing key gives null, and setText(null) empties the field.
            setTextValue(state.getString(PARAM_TEXT_VALUE))
            state.getString(PARAM_STATE)?.let {
                // valueOf throws IllegalArgumentException for a name that is not an
                // OttoTextFieldState constant.
                val savedState = OttoTextFieldState.valueOf(it)
                setTextFieldState(savedState, state.getString(PARAM_ERROR_TEXT_VALUE))
            }
            // Hands ConstraintLayout the state it saved, unwrapped from this view's Bundle.
            val superState = state.getParcelable(PARAM_SUPER_STATE) as Parcelable?
            super.onRestoreInstanceState(superState)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Wraps the parent's saved state together with this view's text, error and state so that
     * onRestoreInstanceState can split them apart.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable(PARAM_SUPER_STATE, super.onSaveInstanceState())
        bundle.putString(PARAM_TEXT_VALUE, text)
        // The string template turns a null error into the literal text "null". This key is read
        // back in onRestoreInstanceState for the ERROR state.
        bundle.putString(PARAM_ERROR_TEXT_VALUE, "${textInputLayoutView.error}")
        // The enum is stored by name, so renaming a constant makes older saved state fail in
        // valueOf.
        bundle.putString(PARAM_STATE, state.name)
        return bundle
    }

    /**
     * Public API
     */
    val text: String
        get() = "${textInputEditText.text}"

    /**
     * Returns to the DEFAULT look: focus border, default hint and helper styles, error hidden,
     * icons in the default tint; it leaves the enabled flags and box background from
     * setDisabledState untouched.
     */
    fun resetState() {
        state = OttoTextFieldState.DEFAULT
        textInputLayout.setBoxStrokeColor(ContextCompat.getColor(context, R.color.borderFormFocus))
        textInputLayout.setHintTextAppearance(R.style.OttoTextField_Hint)
        textInputLayout.setHelperTextTextAppearance(R.style.OttoTextField_Helper)
        textInputLayout.isErrorEnabled = false
        // Assigned before setRightIconWithTint, whose redraw may overwrite it, for example with a
        // password description.
        textInputLayout.endIconContentDescription = rightIconDescription
        setRightIconWithTint(
            componentAttributes.rightIconResId,
            ContextCompat.getColor(context, R.color.iconDefault)
        )
        setLeftIconWithTint(
            componentAttributes.leftIconResId,
            ContextCompat.getColor(context, R.color.iconDefault)
        )
    }

    fun setClearIconContentDescription(clearIconDescription: String?) {
        this.clearIconDescription = clearIconDescription
    }

    /**
     * Same effect as resetState.
     */
    fun setDefaultState() {
        resetState()
    }

    /**
     * Passes the flag to the disableCopyPaste or enableCopyPaste extension on the edit text.
     */
    fun setDisableCopyPaste(sensitiveData: Boolean) {
        if (sensitiveData)
            textInputEditText.disableCopyPaste()
        else
            textInputEditText.enableCopyPaste()
    }

    /**
     * Acts only when the flag is true and the state is not already DISABLED, so repeated calls do
     * nothing; no branch here turns the views back on.
     */
    fun setDisabledState() {
        if (disabled) {
            if (state != OttoTextFieldState.DISABLED) {
                state = OttoTextFieldState.DISABLED
                textInputEditText.apply {
                    this.isFocusableInTouchMode = false
                    this.isClickable = false
                    this.isLongClickable = false
                    this.isEnabled = false
                }
                textInputLayout.setBoxBackgroundColor(ContextCompat.getColor(context, R.color.actionSecondaryBackgroundDisabledV2))
                textInputLayout.setBoxStrokeColor(ContextCompat.getColor(context, R.color.textfield_border_selector))
                // state is already DISABLED at this point, so setRightIcon takes its DISABLED
                // branch and uses iconDisabled.
                setRightIconWithTint(
                    componentAttributes.rightIconResId,
                    ContextCompat.getColor(context, R.color.iconDisabled)
                )
                setLeftIconWithTint(
                    componentAttributes.leftIconResId,
                    ContextCompat.getColor(context, R.color.iconDisabled),
                )
            }
        }
    }

    /**
     * Each true call adds another watcher and focus listener; false removes nothing already added.
     */
    fun setEnableClearButton(enableClearButton: Boolean) {
        if (enableClearButton) {
            setClearTextFieldButton(textInputEditText)
        }
    }

    /**
     * A resource that resolves to an empty string leaves the state unchanged.
     */
    fun setErrorState(@StringRes errorTextRes: Int) {
        if (context.getString(errorTextRes).isNotEmpty()) {
            setErrorState(context.getString(errorTextRes))
        }
    }

    /**
     * A null or blank value returns early, so any helper text set earlier stays visible.
     */
    fun setHelperText(helperText: CharSequence?) {
        if (helperText.isNullOrBlank().not()) {
            textInputLayout.isHelperTextEnabled = true
            textInputLayout.helperText = helperText
            // The helper text view is looked up by id once helper text is enabled, and gets a top
            // padding of grid_1x.
            val helperTextView = findViewById<AppCompatTextView>(R.id.textinput_helper_text)
            helperTextView.setPadding(
                0,
                resources.getDimension(R.dimen.grid_1x).toInt(),
                0,
                0
            )
        }
    }

    fun setHidePasswordIconContentDescription(hidePasswordIconDescription: String?) {
        this.hidePasswordIconDescription = hidePasswordIconDescription
    }

    /**
     * Always re-applies the default hint style, even while in SUCCESS.
     */
    fun setHintText(hintText: String?) {
        textInputLayout.hint = hintText
        textInputLayout.setHintTextAppearance(R.style.OttoTextField_Hint)
    }

    /**
     * The icon logic reads componentAttributes.inputType, so a later call here changes the
     * keyboard but not whether the password toggle is drawn.
     */
    fun setInputType(inputType: Int) {
        textInputEditText.inputType = inputType
    }

    fun setLeftIconContentDescription(leftIconContentDescription: String?) {
        textInputLayout.startIconContentDescription = leftIconContentDescription
    }

    /**
     * A resource id of 0 or below is ignored and the current start icon stays; mutate gives this
     * drawable its own tint state.
     */
    fun setLeftIconWithTint(leftIconResId: Int, color: Int) {
        if (leftIconResId > 0) {
            val tintedDrawable = DrawableCompat.wrap(VectorDrawableCompat.create(context.resources, leftIconResId, context.theme)!!).mutate()
            val states = arrayOf(
                intArrayOf(android.R.attr.state_activated),
                intArrayOf(-android.R.attr.state_activated)
            )
            val colors = intArrayOf(color, color)
            textInputLayout.startIconDrawable = tintedDrawable
            textInputLayout.setStartIconTintList(ColorStateList(states, colors))
        }
    }

    /**
     * false does nothing; it never clears existing focus.
     */
    fun setRequestFocus(requestFocus: Boolean) {
        if (requestFocus) {
            textInputEditText.requestFocus()
        }
    }

    /**
     * Stored so that later redraws in setRightIcon can re-apply it.
     */
    fun setRightIconContentDescription(rightIconDescription: String?) {
        this.rightIconDescription = rightIconDescription
        textInputLayout.endIconContentDescription = rightIconDescription
    }

    /**
     * For password input both arguments are ignored and the visibility toggle is redrawn;
     * otherwise ERROR goes through the error icon and every other state goes through setRightIcon.
     */
    fun setRightIconWithTint(rightIconResId: Int, color: Int) {
        val isTextInputTypePassword =
            (componentAttributes.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        if (isTextInputTypePassword) {
            setPasswordVisibilityIcon()
        } else {
            when (state) {
                OttoTextFieldState.ERROR -> setRightIconForErrorState(
                    rightIconResId,
                    color
                )
                else -> setRightIcon(rightIconResId, color)
            }
        }
    }

    /**
     * Adds the watcher only when true; false does not remove one added earlier.
     */
    fun setSandboxMode(sandboxMode: Boolean) {
        if (sandboxMode) {
            setSandboxTextListener(textInputEditText)
        }
    }

    fun setShowPasswordIconContentDescription(showPasswordIconDescription: String?) {
        this.showPasswordIconDescription = showPasswordIconDescription
    }

    /**
     * Calls setRightIcon directly, so a non-password field with rightIconResId 0 gets the circle
     * tick in iconSuccessSmall.
     */
    fun setSuccessState() {
        state = OttoTextFieldState.SUCCESS
        textInputLayout.setBoxStrokeColor(ContextCompat.getColor(context, R.color.borderSuccess))
        textInputLayout.setHintTextAppearance(R.style.OttoTextField_Hint_Success)
        textInputLayout.setHelperTextTextAppearance(R.style.OttoTextField_Helper_Success)
        textInputLayout.isErrorEnabled = false
        setRightIcon(
            componentAttributes.rightIconResId,
            ContextCompat.getColor(context, R.color.iconSuccessSmall)
        )
        setLeftIconWithTint(
            componentAttributes.leftIconResId,
            ContextCompat.getColor(context, R.color.iconSuccessSmall)
        )
    }

    /**
     * Replaces the layout's accessibility delegate on each call.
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
     * setText fires every registered watcher, so this can change the icons or, in sandbox mode,
     * the state; null empties the field.
     */
    fun setTextValue(value: String?) {
        textInputEditText.setText(value)
        textInputEditText.text?.let {
            textInputEditText.setSelection(it.length)
        }
    }

    /**
     * Only stores the flag; call setDisabledState to apply it.
     */
    fun setTfcDisabled(disabled: Boolean) {
        this.disabled = disabled
    }

    /**
     * A null or empty message returns before state changes, so the field keeps its current look.
     */
    fun setErrorState(errorMsg: String?) {
        if (errorMsg.isNullOrEmpty()) {
            return
        }
        // state is set first because setRightIconForErrorState below reads it.
        state = OttoTextFieldState.ERROR
        val states = arrayOf(
            intArrayOf(android.R.attr.state_activated),
            intArrayOf(-android.R.attr.state_activated)
        )
        val boxStrokeColors = intArrayOf(
            ContextCompat.getColor(context, R.color.borderError),
            ContextCompat.getColor(context, R.color.borderError)
        )
        val textColors = intArrayOf(
            ContextCompat.getColor(context, R.color.textError),
            ContextCompat.getColor(context, R.color.textError)
        )
        val errorIconColors = intArrayOf(
            ContextCompat.getColor(context, R.color.iconErrorSmall),
            ContextCompat.getColor(context, R.color.iconErrorSmall)
        )
        // Border and error text use the same color for activated and not, so the error colors do
        // not depend on activation.
        textInputLayout.setBoxStrokeErrorColor(ColorStateList(states, boxStrokeColors))
        textInputLayout.setErrorTextColor(ColorStateList(states, textColors))
        textInputLayout.error = errorMsg
        // The icon is drawn first, and then the error tint is set again so that iconErrorSmall is
        // the tint left in place.
        setRightIconForErrorState(componentAttributes.rightIconResId, ContextCompat.getColor(context, R.color.iconErrorSmall))
        textInputLayout.setErrorIconTintList(ColorStateList(states, errorIconColors))
        setLeftIconWithTint(componentAttributes.leftIconResId, ContextCompat.getColor(context, R.color.iconErrorSmall))

        // The safe call skips the padding when no error text view is found.
        val errorTextView = findViewById<AppCompatTextView>(R.id.textinput_error)
        errorTextView?.setPadding(
            0,
            resources.getDimension(R.dimen.grid_1x).toInt(),
            0,
            0
        )
    }

    /**
     * Used by the clear-button watcher in ERROR. With focus and text, the error slot shows the
     * cross in the default tint and clears on tap; otherwise it shows the configured or error icon
     * in the error tint.
     */
    private fun setClearIconInErrorState() {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_activated),
            intArrayOf(-android.R.attr.state_activated)
        )
        if (textInputLayout.hasFocus() && text.isNotEmpty()) {
            val clearIconColor = ContextCompat.getColor(context, R.color.iconDefault)
            val errorIconColors = intArrayOf(
                clearIconColor,
                clearIconColor
            )
            setRightIconForErrorState(R.drawable.otto_icon_circles_circle_cross_s, clearIconColor)
            textInputLayout.endIconContentDescription = clearIconDescription
            textInputLayout.setErrorIconTintList(ColorStateList(states, errorIconColors))
            // Replaces whatever click action setRightIconForErrorState attached just before.
            textInputLayout.setErrorIconOnClickListener {
                setTextValue("")
            }
        } else {
            val errorIconColor = ContextCompat.getColor(context, R.color.iconErrorSmall)
            val errorIconColors = intArrayOf(
                errorIconColor,
                errorIconColor
            )
            textInputLayout.endIconContentDescription = rightIconDescription
            setRightIconForErrorState(componentAttributes.rightIconResId, errorIconColor)
            textInputLayout.setErrorIconTintList(ColorStateList(states, errorIconColors))
        }
    }

    /**
     * Draws the end icon. For non-password input, the drawable depends on state and
     * rightIconResId, and ERROR leaves it null because the error icon is shown through its own
     * slot.
     */
    private fun setRightIcon(rightIconResId: Int, color: Int) {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_activated),
            intArrayOf(-android.R.attr.state_activated)
        )

        var iconColors = intArrayOf(color, color)
        var iconDrawable: Drawable? = null

        // For password inputs the drawable is built from rightIconResId when it is positive;
        // otherwise the hide or show icon of the current visibility is drawn. Calls from
        // setPasswordVisibilityIcon pass the hide or show icon.
        if (componentAttributes.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            val passwordIconResId = if (rightIconResId > 0) rightIconResId
                else if (isPasswordVisible) R.drawable.otto_icon_symbols_show_s else R.drawable.otto_icon_symbols_hide_s
            iconDrawable =
                DrawableCompat.wrap(VectorDrawableCompat.create(context.resources, passwordIconResId, context.theme)!!).mutate()
        } else {
            when (state) {
                // For example, with rightIconResId 0 the tick is used and its success tint
                // replaces the color passed in.
                OttoTextFieldState.SUCCESS -> {
                    if (rightIconResId > 0) {
                        iconDrawable = DrawableCompat.wrap(VectorDrawableCompat.create(context.resources, rightIconResId, context.theme)!!).mutate()
                    } else {
                        iconDrawable = ContextCompat.getDrawable(context, R.drawable.otto_icon_circles_circle_tick_s)
                        iconColors = intArrayOf(ContextCompat.getColor(context, R.color.iconSuccessSmall), ContextCompat.getColor(context, R.color.iconSuccessSmall))
                    }
                }
                // The drawable stays null, so no end icon is drawn while in ERROR.
                OttoTextFieldState.ERROR -> {}
                OttoTextFieldState.DISABLED -> {
                    if (rightIconResId > 0) {
                        iconDrawable = DrawableCompat.wrap(VectorDrawableCompat.create(context.resources, rightIconResId, context.theme)!!).mutate()
                    }
                    // DISABLED always uses iconDisabled, whatever color was passed in.
                    iconColors = intArrayOf(
                        ContextCompat.getColor(context, R.color.iconDisabled),
                        ContextCompat.getColor(context, R.color.iconDisabled)
                    )
                }
                // With rightIconResId 0 or below the drawable stays null and no end icon is shown.
                OttoTextFieldState.DEFAULT -> {
                    if (rightIconResId > 0) {
                        iconDrawable = DrawableCompat.wrap(VectorDrawableCompat.create(context.resources, rightIconResId, context.theme)!!).mutate()
                    }
                }
            }
        }

        textInputLayout.endIconMode = TextInputLayout.END_ICON_CUSTOM
        textInputLayout.endIconDrawable = iconDrawable
        textInputLayout.setEndIconTintList(ColorStateList(states, iconColors))
        // The description is reset on every redraw; setPasswordVisibilityIcon and
        // setClearIconInErrorState write their own descriptions after calling in.
        textInputLayout.endIconContentDescription = rightIconDescription

        // For password input, tapping the end icon always toggles visibility.
        if (componentAttributes.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            textInputLayout.setEndIconOnClickListener {
                togglePasswordVisibility()
            }
        } else {
            // The clear action applies only when enabled, focused and non-empty; otherwise a no-op
            // listener replaces any earlier clear action.
            if (componentAttributes.enableClearButton && textInputEditText.isFocused && text.isNotEmpty()) {
                textInputLayout.endIconContentDescription = clearIconDescription
                textInputLayout.setEndIconOnClickListener {
                    setTextValue("")
                }
            } else {
                textInputLayout.setEndIconOnClickListener {}
            }
        }
    }

    /**
     * Accessibility delegate that labels the TextInputEditText with a custom content description when one is set.
     */
    class CustomTextInputLayoutAccessibilityDelegate(textInputLayout: TextInputLayout, contentDescription: String?) :
        TextInputLayout.AccessibilityDelegate(textInputLayout) {

        /**
         * Used to read the current edit text, hint and error each time the node info is built.
         */
        private val textInputLayout = textInputLayout
        private val customContentDescription = contentDescription

        /**
         * The node text comes from the custom description if it is non-empty, else the typed text,
         * else the hint. For example, with no custom description, empty text and hint "Email", the
         * text is "Email" and the hint counts as showing.
         */
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            val editText = textInputLayout.editText
            var editTextText: CharSequence? = editText?.text
            if (!customContentDescription.isNullOrEmpty()) {
                editTextText = customContentDescription // Below will take the editText content if no customContentdescription is set
            }
            val hint = textInputLayout.hint
            val error = textInputLayout.error
            val showingText = TextUtils.isEmpty(editTextText).not()
            val hasHint = TextUtils.isEmpty(hint).not()
            // A non-empty error marks the node invalid and exposes the message.
            val isError = TextUtils.isEmpty(error).not()

            when {
                showingText -> info.text = editTextText
                hasHint -> info.text = hint
            }

            if (hasHint) {
                info.hintText = hint
                // hasHint is already true here, so this amounts to showing the hint only when
                // there is no text.
                info.isShowingHintText = !showingText && hasHint
            }

            if (isError) {
                info.error = error
                info.isContentInvalid = true
            }
        }
    }
}
