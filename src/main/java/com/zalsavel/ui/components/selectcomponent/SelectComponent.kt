/*
 * Shows a compound view: a read-only text field that opens a dialog fragment listing options when
 * it is touched or clicked through accessibility, then writes the chosen option name or names back
 * into the field. The XML attributes are read in init before inflation, because they choose the
 * layout size, single or multi type, disabled flag, label, helper text and content descriptions.
 * setSelectOptionList builds the adapter and the dialog, and replays any preselected options
 * through the same callbacks a user pick would use. Picks from the adapter or the dialog all end
 * in setText, which marks the state POPULATED, and then go on to the optional external listeners.
 * The top-level extension functions wrap nullable lambdas into those listener interfaces.
 */
package com.zalsavel.ui.components.selectcomponent

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.text.InputType
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.material.textfield.TextInputLayout
import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.extentions.getAppCompatActivity

/**
 * Select button component, light weight Compound component containing a [TextInputLayout], [AutoCompleteTextView] and [SelectComponentDialogFragment].
 */
@Suppress("TooManyFunctions", "LongMethod", "LongParameterList")
class SelectComponent
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), SelectComponentAdapter.OnSingleItemClicked, SelectComponentDialogFragment.OnDialogSingleItemClicked,
    SelectComponentDialogFragment.OnDialogMultipleItemsSelected {

    // region View components
    private lateinit var attributes: TypedArray
    // Assigned once in init, only after inflateViews has added the layout, so both layouts must
    // contain these ids.
    private val selectButtonTextView: AutoCompleteTextView
    private val selectButtonLayout: TextInputLayout
    // lateinit and set only by setSelectAdapter, so getSelectAdapter and getSelectedOptions throw
    // UninitializedPropertyAccessException until setSelectOptionList has run.
    private lateinit var selectAdapter: SelectComponentAdapter
    // Stays null until setSelectOptionList runs; while it is null, tapping the field opens nothing
    // but still fires onOptionsShownListener.
    private var selectComponentDialog: SelectComponentDialogFragment? = null
    // endregion

    // region Options
    private lateinit var selectOptionList: SelectOptionList
    // endregion

    // region Helper, Hint, Stroke and Icon
    private var hintText: String? = null
    private var helperText: String? = null
    // End icon resource, always set to the right arrow in initAttributes; setIconWithTint ignores
    // values of 0 or below.
    private var iconResId: Int = 0
    // endregion

    // region select component states
    private var state: State = State.DEFAULT
    private var type: Type = Type.SINGLE
    // Derived from type, so SINGLE_RADIOBUTTON is handled by the single-select branch of
    // initDefaultOptions.
    private var isMultiSelect: Boolean = false
    private var isSmall: Boolean = false
    private var disabled: Boolean = false
    private var requestFocus: Boolean = false
    // Taken from the same sc_label attribute as hintText; getResourceId yields 0 when the label is
    // a literal string or absent.
    private var titleResId: Int? = null
    private var multiCtaTitleResId: Int? = null
    // endregion

    // region Listener
    private var onSingleItemClickedListener: OnSingleItemClicked? = null
    private var onMultipleItemsSelectedListener: OnMultipleItemsSelected? = null
    private var onOptionsShownListener: OnOptionsShownListener? = null
    // endregion
    private var selectButtonOnTouchListener: () -> Unit = { onSelectFieldClicked() }
    // region Accessibility
    private var scContentDescription: String? = null
    private var scNavigationIconContentDescription: String? = null
    private var scCTAContentDescription: String? = null
    // endregion

    init {

        // The TypedArray is used only during init and is recycled at its end, so attributes must
        // not be read after construction.
        attributes = context.obtainStyledAttributes(attrs, R.styleable.SelectComponent)
        // Must run before inflateViews, which picks the layout from isSmall.
        initAttributes()

        inflateViews(context)

        selectButtonTextView = findViewById(R.id.select_button_textview)
        selectButtonLayout = findViewById(R.id.select_button)

        // Requires the child views found just above; it also applies requestFocus, helper text and
        // disabled state from the parsed attributes.
        initChildViews(context)

        attributes.recycle()
    }

    private fun inflateViews(context: Context) {
        if (isSmall) {
            FrameLayout.inflate(context, R.layout.select_button_small, this)
        } else if (!isSmall) {
            FrameLayout.inflate(context, R.layout.select_button, this)
        }
    }

    private fun initChildViews(context: Context) {
        selectButtonLayout.setTypeface(ResourcesCompat.getFont(context, R.font.zen_screen))
        selectButtonTextView.setTypeface(ResourcesCompat.getFont(context, R.font.zen_screen))
        selectButtonLayout.hint = hintText
        selectButtonLayout.labelFor = selectButtonTextView.id
        selectButtonLayout.setHintTextAppearance(R.style.OttoTextField_Hint)

        // Inject the end icon:
        setIconWithTint(iconResId, ContextCompat.getColor(context, R.color.iconDefault))

        // TYPE_NULL with a hidden cursor keeps the keyboard from opening, so text only ever
        // arrives through setText.
        selectButtonTextView.isCursorVisible = false
        selectButtonTextView.inputType = InputType.TYPE_NULL

        // Losing focus calls resetState, which clears any error and restores the default end icon
        // tint.
        setOnFocusChangeListener(selectButtonTextView)
        setOnTouchOpenSelectListener(selectButtonTextView)

        if (requestFocus) {
            selectButtonTextView.requestFocus()
        }
        setSelectComponentContentDescription(scContentDescription)
        setHelperText()
        setDisabledState()
        initAccessibility()
    }

    private fun initAttributes() {
        // sc_type is mapped by ordinal: 0 is SINGLE, 1 is SINGLE_RADIOBUTTON and 2 is MULTI; any
        // other integer throws ArrayIndexOutOfBoundsException.
        type = Type.values()[attributes.getInt(R.styleable.SelectComponent_sc_type, 0)]
        isMultiSelect = type == Type.MULTI

        isSmall = attributes.getBoolean(R.styleable.SelectComponent_sc_useSmall, false)
        disabled = attributes.getBoolean(R.styleable.SelectComponent_sc_disabled, false)
        requestFocus = attributes.getBoolean(R.styleable.SelectComponent_sc_requestFocus, false)
        // Null when the attribute is absent; setHelperText then leaves the helper line hidden.
        helperText = attributes.getString(R.styleable.SelectComponent_sc_helperText)
        hintText =
            attributes.getString(R.styleable.SelectComponent_sc_label)
        titleResId = attributes.getResourceId(R.styleable.SelectComponent_sc_label, 0)
        multiCtaTitleResId = attributes.getResourceId(R.styleable.SelectComponent_sc_multiCtaTitle, 0)
        iconResId = R.drawable.otto_icon_simpleandarrows_simple_arrow_right_m

        scContentDescription =
            attributes.getString(R.styleable.SelectComponent_sc_contentDescription)
        scNavigationIconContentDescription =
            attributes.getString(R.styleable.SelectComponent_sc_navigationIconContentDescription)
        scCTAContentDescription =
            attributes.getString(R.styleable.SelectComponent_sc_ctaContentDescription)
    }

    // Consuming ACTION_DOWN keeps the text view's own touch handling from starting a gesture,
    // while performClick still sends the click event; every other action returns false.
    private fun setOnTouchOpenSelectListener(textView: AutoCompleteTextView) {
        textView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                textView.performClick()
                onSelectFieldClicked()
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }
    }

    // Focus is requested first so the field is focused whenever the dialog is asked to show.
    private fun onSelectFieldClicked() {
        selectButtonTextView.requestFocus()
        initSelectListDialogFragment()
        // Customer interaction callback
        onOptionsShownListener?.onOptionsShown()
    }

    // Only focus loss is handled; gaining focus changes nothing.
    private fun setOnFocusChangeListener(textView: AutoCompleteTextView) {
        textView.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                resetState()
            }
        }
    }

    /**
     * Shows the option's icon at the start of the field for single select, otherwise clears it.
     */
    private fun setItemIcon(iconResId: Int?) {
        // Only SINGLE shows a start icon; SINGLE_RADIOBUTTON, MULTI and options with a null icon
        // clear it.
        if (iconResId != null && type == Type.SINGLE) {
            val rightIcon = VectorDrawableCompat.create(resources, iconResId, context.theme)
            // VectorDrawableCompat.create returns null for a non-vector resource, and the !! then
            // throws NullPointerException.
            val drawable = DrawableCompat.wrap(rightIcon!!).mutate()
            (drawable.mutate() as VectorDrawableCompat).setTint(ResourcesCompat.getColor(resources, R.color.iconDefault, context.theme))
            selectButtonLayout.startIconDrawable = drawable
        } else {
            selectButtonLayout.startIconDrawable = null
        }
    }

    fun setSelectComponentContentDescription(contentDescription: String?) {
        selectButtonLayout.contentDescription = contentDescription
    }

    // Each call builds a new adapter and a new dialog, replacing any earlier dialog reference; the
    // component is passed as both click callback and selection callback.
    private fun setSelectAdapter() {
        selectAdapter = SelectComponentAdapter(
            context,
            selectOptionList.selectOptions,
            this,
            type,
            this
        )

        selectComponentDialog =
            SelectComponentDialogFragment.newInstance(
                selectOptionList = selectOptionList,
                titleResId = titleResId,
                multiCtaTitleResId = multiCtaTitleResId,
                type = type,
                navigationIconContentDescription = scNavigationIconContentDescription,
                scCTAContentDescription = scCTAContentDescription,
                onSingleItemClicked = this,
                onMultiItemsSelected = this
            )

        selectButtonTextView.setAdapter(selectAdapter)

        // Preselected options are replayed only when at least one option is SELECTED; otherwise
        // the field text is left as it is.
        if (selectOptionList.selectOptions.any { it.state == SelectOptionState.SELECTED }) {
            initDefaultOptions(selectOptionList)
        }
    }

    // Replays preselection through the normal callbacks, so listeners registered before
    // setSelectOptionList are notified while later ones are not; for example, options [A,
    // B(SELECTED), C] in single mode call onSingleItemClicked(B, 1) and the field shows "B".
    private fun initDefaultOptions(selectOptions: SelectOptionList) {

        if (isMultiSelect) {

            onMultipleItemsSelected(selectOptions.selectOptions.filter {
                it.state == SelectOptionState.SELECTED
            })
        } else {
            // In single mode two or more SELECTED options are rejected; first cannot fail here
            // because the caller has checked that one exists.
            val count = selectOptions.selectOptions.count { it.state == SelectOptionState.SELECTED }

            if (count > 1) {
                throw IllegalArgumentException("Single select can not have multiple selected options")
            }

            val selectedOptions = selectOptions.selectOptions.first { it.state == SelectOptionState.SELECTED }

            // indexOf returns the first equal element, so with duplicate equal options the
            // reported position is that of the earliest one.
            onSingleItemClicked(selectedOptions, selectOptions.selectOptions.indexOf(selectedOptions))
        }
    }

    // Replaces the click and long-click accessibility actions with custom ones labelled by
    // scContentDescription; both return true to report the action as handled.
    private fun initAccessibility() {
        ViewCompat.replaceAccessibilityAction(
            selectButtonTextView,
            AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
            scContentDescription,
            object : AccessibilityViewCommand {
                override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
                    selectButtonOnTouchListener.invoke()
                    return true
                }
            }
        )
        ViewCompat.replaceAccessibilityAction(
            selectButtonTextView,
            AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK,
            scContentDescription,
            object : AccessibilityViewCommand {

                override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
                    selectButtonOnTouchListener.invoke()
                    return true
                }
            }
        )
    }

    // Called by the adapter; it mirrors dialogSingleItemClicked, first updating text and start
    // icon and then notifying the external listener.
    override fun onSingleItemClicked(option: SelectOption, position: Int) {
        setText(option.name)
        setItemIcon(option.iconResId)
        // Customer interaction callback
        onSingleItemClickedListener?.singleItemClicked(option, position)
    }

    // joinToString uses ", " as its separator, so [Red, Blue] becomes "Red, Blue" and an empty
    // list clears the field to "" while still marking it POPULATED.
    override fun onMultipleItemsSelected(selectedOptions: List<SelectOption>) {
        setText(selectedOptions.joinToString(transform = { it.name }))
        // Customer interaction callback
        onMultipleItemsSelectedListener?.multipleItemsSelected(selectedOptions)
    }

    // Dialog single pick: same effect as an adapter pick.
    override fun dialogSingleItemClicked(option: SelectOption, position: Int) {
        setText(option.name)
        setItemIcon(option.iconResId)
        // Customer interaction callback
        onSingleItemClickedListener?.singleItemClicked(option, position)
    }

    override fun dialogMultipleItemsSelected(selectedOptions: List<SelectOption>) {
        setText(selectedOptions.joinToString(transform = { it.name }))
        // Customer interaction callback
        onMultipleItemsSelectedListener?.multipleItemsSelected(selectedOptions)
    }

    // Does nothing without an AppCompatActivity or a dialog; the isAdded check stops the same
    // fragment from being shown twice, and executePendingTransactions flushes already queued
    // transactions before show queues its own.
    private fun initSelectListDialogFragment() {
        getAppCompatActivity(context)?.let { appCompatActivity ->
            appCompatActivity.supportFragmentManager?.let {
                selectComponentDialog?.let { selectComponentDialogFragment ->
                    if (!selectComponentDialogFragment.isAdded) {
                        it.executePendingTransactions()
                        selectComponentDialogFragment.show(it, DIALOG)
                    }
                }
            }
        }
    }

    // Only non-blank text enables the helper line; a null or blank value leaves an already shown
    // helper untouched.
    fun setHelperText() {
        if (helperText != null && !helperText.isNullOrBlank()) {
            selectButtonLayout.isHelperTextEnabled = true
            selectButtonLayout.helperText = helperText
            // Looks up the helper TextView that TextInputLayout creates once helper text is
            // enabled, and gives it grid_1x of top padding.
            findViewById<AppCompatTextView>(R.id.textinput_helper_text).setPadding(
                0,
                resources.getDimension(R.dimen.grid_1x).toInt(),
                0,
                0
            )
        }
    }

    // Required before any selection works, because it creates the adapter and dialog that the
    // touch handler and getters depend on.
    fun setSelectOptionList(options: SelectOptionList) {
        selectOptionList = options
        setSelectAdapter()
    }

    // The state becomes POPULATED whatever it was before, including ERROR or DISABLED, and the end
    // icon returns to iconResId with the default tint.
    fun setText(text: String) {
        setPopulatedState()
        selectButtonTextView.setText(text)
    }

    private fun setPopulatedState() {
        selectButtonLayout.error = null
        setIconWithTint(iconResId, ContextCompat.getColor(context, R.color.iconDefault))
        state = State.POPULATED
    }

    /**
     * Method for activating the SelectButton to display in ActivatedState.
     */
    fun setActiveState() {
        // Swaps the end icon for the up arrow; nothing in this class calls it, so only external
        // callers enter ACTIVE.
        selectButtonTextView.requestFocus()
        setIconWithTint(R.drawable.otto_icon_simpleandarrows_simple_arrow_up_m, ContextCompat.getColor(context, R.color.iconDefault))
        state = State.ACTIVE
    }

    /**
     * Method for disabling the SelectButton to display in DisabledState.
     */
    fun setDisabledState() {
        // Acts only when the sc_disabled attribute was true, and the DISABLED check stops a second
        // run from repeating the changes.
        if (disabled && state != State.DISABLED) {
            selectButtonLayout.isHintEnabled = false
            selectButtonTextView.apply {
                isFocusableInTouchMode = false
                isClickable = false
                isLongClickable = false
                setEnabled(false)
            }
            selectButtonLayout.boxBackgroundColor =
                ContextCompat.getColor(context, R.color.backgroundGroupedPrimary)
            selectButtonLayout.boxStrokeColor =
                ContextCompat.getColor(context, R.color.textfield_border_selector)

            setIconWithTint(iconResId, ContextCompat.getColor(context, R.color.iconDisabled))

            state = State.DISABLED
        }
    }

    /**
     * Method for resetting the SelectButton to display in DefaultState.
     */
    fun resetState() {
        selectButtonLayout.error = null
        setIconWithTint(iconResId, ContextCompat.getColor(context, R.color.iconDefault))
        state = State.DEFAULT
    }

    /**
     * Method for setting the SelectButton to display in ErrorState.
     */
    fun setErrorState(@StringRes errorTextResource: Int) {
        // The error text shows the warning icon, and its TextView gets the same grid_1x top
        // padding as the helper line.
        selectButtonLayout.error = context.getString(errorTextResource)
        selectButtonLayout.errorIconDrawable =
            VectorDrawableCompat.create(
                resources,
                R.drawable.otto_icon_circles_warning_s,
                context.theme
            )

        findViewById<AppCompatTextView>(R.id.textinput_error)
            .setPadding(0, resources.getDimension(R.dimen.grid_1x).toInt(), 0, 0)
        state = State.ERROR
    }

    // Resources of 0 or below are ignored and the previous icon stays; the same color is used for
    // the activated and non-activated states, so the tint does not change with activation.
    fun setIconWithTint(@DrawableRes iconRes: Int, @ColorInt tintColor: Int) {
        if (iconRes > 0) {
            val drawable = VectorDrawableCompat.create(resources, iconRes, context.theme)
            DrawableCompat.wrap(drawable!!).mutate().apply {
                val states = arrayOf(
                    intArrayOf(android.R.attr.state_activated),
                    intArrayOf(-android.R.attr.state_activated)
                )

                val colors = intArrayOf(tintColor, tintColor)
                selectButtonLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM)
                selectButtonLayout.endIconDrawable = this
                selectButtonLayout.endIconTintList = ColorStateList(states, colors)
                DrawableCompat.setTint(this, tintColor)
            }
        }
    }

    // Throws UninitializedPropertyAccessException before setSelectOptionList.
    fun getSelectAdapter(): SelectComponentAdapter {
        return selectAdapter
    }

    // Null until setSelectOptionList.
    fun getSelectComponentDialog(): SelectComponentDialogFragment? {
        return selectComponentDialog
    }

    // Throws UninitializedPropertyAccessException before setSelectOptionList.
    fun getSelectOptionList(): SelectOptionList {
        return selectOptionList
    }

    fun setOnSingleItemClickedListener(listener: OnSingleItemClicked) {
        this.onSingleItemClickedListener = listener
    }

    fun setOnMultipleItemsSelectedListener(listener: OnMultipleItemsSelected) {
        this.onMultipleItemsSelectedListener = listener
    }

    fun setOnOptionsShownListener(listener: OnOptionsShownListener) {
        this.onOptionsShownListener = listener
    }

    // Replaces both the touch behavior and the action used by accessibility clicks; the default
    // empty block makes touches consume ACTION_DOWN without opening the dialog or firing
    // onOptionsShown.
    fun setSelectButtonOnTouchListener(block: () -> Unit = {}) {
        selectButtonOnTouchListener = block
        selectButtonTextView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                selectButtonTextView.performClick()
                block()
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }
    }

    // Restores touch-to-open, but selectButtonOnTouchListener keeps the last custom block, so
    // accessibility clicks still run that block.
    fun enableSelectButtonOnTouchOpenSelect() {
        setOnTouchOpenSelectListener(selectButtonTextView)
    }

    // Delegates to the adapter, so it throws before setSelectOptionList.
    fun getSelectedOptions(): List<SelectOption> {
        return selectAdapter.getSelectedItems()
    }

    /**
     * Component states depending on user interaction
     */
    enum class State constructor(val state: String) {
        DEFAULT("default"),
        POPULATED("populated"),
        ACTIVE("active"),
        ERROR("error"),
        DISABLED("disabled")
    }

    /**
     * Type of select component
     */
    enum class Type {
        SINGLE,
        SINGLE_RADIOBUTTON,
        MULTI
    }

    interface OnSingleItemClicked {
        fun singleItemClicked(option: SelectOption, position: Int)
    }

    interface OnMultipleItemsSelected {
        fun multipleItemsSelected(selectedOptions: List<SelectOption>)
    }

    interface OnOptionsShownListener {
        fun onOptionsShown()
    }

    companion object {
        /**
         * Fragment tag used when showing the options dialog.
         */
        private const val DIALOG = "dialog"
    }
}

/**
 * A null block still installs a listener, which silently replaces any previous one.
 */
fun SelectComponent.setOnSingleItemClickedListener(block: ((option: SelectOption, position: Int) -> Unit)?) {
    setOnSingleItemClickedListener(object : SelectComponent.OnSingleItemClicked {
        override fun singleItemClicked(option: SelectOption, position: Int) {
            block?.invoke(option, position)
        }
    })
}

/**
 * toMutableList hands the lambda a new list on each call, so mutating it does not alter the list
 * the component passed in.
 */
fun SelectComponent.setOnMultipleItemsSelectedListener(block: ((selectedOptions: MutableList<SelectOption>) -> Unit)?) {
    setOnMultipleItemsSelectedListener(object : SelectComponent.OnMultipleItemsSelected {
        override fun multipleItemsSelected(selectedOptions: List<SelectOption>) {
            block?.invoke(selectedOptions.toMutableList())
        }
    })
}

/**
 * A null block still replaces any previous options-shown listener with one that does nothing.
 */
fun SelectComponent.setOnOptionsShownListener(block: (() -> Unit)?) {
    setOnOptionsShownListener(object : SelectComponent.OnOptionsShownListener {
        override fun onOptionsShown() {
            block?.invoke()
        }
    })
}
