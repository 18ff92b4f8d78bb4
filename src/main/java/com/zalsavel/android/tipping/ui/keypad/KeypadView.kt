/*
 * A numeric keypad view that inflates a fixed layout, labels the ten digit keys and reports each
 * tap to one listener as a KeyPad value. The init block looks up every key, binds its click
 * handler, then calls initActions to build the tinted icon drawables before labelling the decimal
 * and "00" keys. Callers then pick which of those two alternative keys shows with setKeypadMode,
 * and what the action key shows and reports with setAction. setEnabled, setActionEnabled and
 * setModeEnabled adjust clickability and enabled state afterwards, and the listener can be set or
 * replaced at any time because it is read only when a key is tapped.
 */
package com.zalsavel.android.tipping.ui.keypad

import android.R.attr.state_enabled
import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.zalsavel.android.tipping.ui.R

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

class KeypadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {
    /**
     * Container for the action key; its click handler is replaced each time setAction picks BACK
     * or ADD.
     */
    private val keypadNumberAction: View
    /**
     * Shows the cart icon in ADD mode or the backspace icon in BACK mode; keypadAction1 only shows
     * the plus icon, in ADD mode.
     */
    private val keypadAction0: ImageView
    private val keypadAction1: ImageView
    private val keypadNumberDecimal: View
    private val keypadDecimal: TextView
    private val keypadNumberDoubleZero: View
    private val keypadDoubleZero: TextView
    private val keypadNumber0: View
    private val keypadNumber1: View
    private val keypadNumber2: View
    private val keypadNumber3: View
    private val keypadNumber4: View
    private val keypadNumber5: View
    private val keypadNumber6: View
    private val keypadNumber7: View
    private val keypadNumber8: View
    private val keypadNumber9: View
    /**
     * Taps that arrive while this is null are dropped by the safe call in the click handler.
     */
    private var listener: KeyPadPressListener? = null
    /**
     * Assigned only in initActions, which the init block runs, so setAction always finds these
     * three initialised.
     */
    private lateinit var backDrawable: StateListDrawable
    private lateinit var addToCartDrawable: StateListDrawable
    private lateinit var addToCartPlusDrawable: StateListDrawable

    /**
     * Chooses which of the two alternative keys is visible; the other is set to GONE.
     */
    enum class Mode {
        DECIMAL,
        DOUBLE_ZERO
    }

    enum class Action {
        NONE,
        BACK,
        ADD
    }

    /**
     * Builds separate enabled and disabled copies of each icon; mutate() gives each copy its own
     * state, so tinting the disabled copy does not recolour the enabled one.
     */
    private fun initActions() {
        val addToCartDrawableEnabled = VectorDrawableCompat.create(resources, R.drawable.otto_icon_symbols_shoppingcart_m, context.theme)!!
        val addToCartPlusDrawableEnabled = VectorDrawableCompat.create(resources, R.drawable.otto_icon_simpleandarrows_plus_xs, context.theme)!!
        (addToCartDrawableEnabled.mutate() as VectorDrawableCompat).setTint(ResourcesCompat.getColor(resources, R.color.iconDefault, context.theme))
        (addToCartPlusDrawableEnabled.mutate() as VectorDrawableCompat).setTint(ResourcesCompat.getColor(resources, R.color.iconDefault, context.theme))

        val addToCartDrawableDisabled = VectorDrawableCompat.create(resources, R.drawable.otto_icon_symbols_shoppingcart_m, context.theme)!!
        val addToCartPlusDrawableDisabled = VectorDrawableCompat.create(resources, R.drawable.otto_icon_simpleandarrows_plus_xs, context.theme)!!
        (addToCartDrawableDisabled.mutate() as VectorDrawableCompat).setTint(ResourcesCompat.getColor(resources, R.color.iconDisabled, context.theme))
        (addToCartPlusDrawableDisabled.mutate() as VectorDrawableCompat).setTint(ResourcesCompat.getColor(resources, R.color.iconDisabled, context.theme))

        // States & drawables
        addToCartDrawable = StateListDrawable()
        addToCartPlusDrawable = StateListDrawable()
        // A StateListDrawable draws the first entry whose state set matches; the negated
        // state_enabled entry covers the disabled case.
        addToCartDrawable.addState(intArrayOf(state_enabled), addToCartDrawableEnabled)
        addToCartPlusDrawable.addState(intArrayOf(state_enabled), addToCartPlusDrawableEnabled)
        addToCartDrawable.addState(intArrayOf(-state_enabled), addToCartDrawableDisabled)
        addToCartPlusDrawable.addState(intArrayOf(-state_enabled), addToCartPlusDrawableDisabled)

        val backDrawableEnabled: VectorDrawableCompat? = VectorDrawableCompat.create(resources, R.drawable.otto_icon_symbols_backspace_m, context.theme)
        // The enabled backspace copy is left untinted and keeps the vector's own colours; only the
        // disabled copy gets the disabled tint.
        val backDrawableDisabled: VectorDrawableCompat? = VectorDrawableCompat.create(resources, R.drawable.otto_icon_symbols_backspace_m, context.theme)
        (backDrawableDisabled!!.mutate() as VectorDrawableCompat).setTint(ResourcesCompat.getColor(resources, R.color.iconDisabled, context.theme))
        backDrawable = StateListDrawable()
        backDrawable.addState(intArrayOf(state_enabled), backDrawableEnabled)
        backDrawable.addState(intArrayOf(-state_enabled), backDrawableDisabled)

        // These start as the plain enabled icons, not the state lists, so the icons do not follow
        // the enabled state until setAction(ADD) swaps the state lists in.
        keypadAction0.setImageDrawable(addToCartDrawableEnabled)
        keypadAction1.setImageDrawable(addToCartPlusDrawableEnabled)

        setKeyPadForClicks(keypadNumberAction, KeyPad(KeyPadType.ADD))
    }

    /**
     * Each call replaces any earlier listener on root, and the KeyPad value is captured once, when
     * the call is made.
     */
    private fun setKeyPadForClicks(root: View, keyPad: KeyPad) {
        root.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                listener?.onKeyPadPress(keyPad)
            }
        })
    }

    /**
     * Changes the action key's icons, accessibility text and reported KeyPad type together, so all
     * three stay in step.
     */
    fun setAction(action: Action) {
        when (action) {
            Action.BACK -> {
                keypadAction0.setImageDrawable(backDrawable)
                keypadAction0.visibility = VISIBLE
                keypadAction1.visibility = GONE
                keypadAction0.contentDescription = context.getString(R.string.accessibility_backspace)
                // Rebinds the same container so a tap now reports BACK instead of ADD.
                setKeyPadForClicks(keypadNumberAction, KeyPad(KeyPadType.BACK))
            }
            Action.ADD -> {
                keypadAction0.setImageDrawable(addToCartDrawable)
                keypadAction1.setImageDrawable(addToCartPlusDrawable)
                keypadAction0.visibility = VISIBLE
                keypadAction1.visibility = VISIBLE
                keypadAction0.contentDescription = context.getString(R.string.accessibility_add_custom_amount_cart)
                keypadAction1.contentDescription = context.getString(R.string.accessibility_add_custom_amount_cart)
                setKeyPadForClicks(keypadNumberAction, KeyPad(KeyPadType.ADD))
            }
            // NONE does not rebind the click handler; the container is made INVISIBLE below, so it
            // keeps its place in the layout but is hidden.
            Action.NONE -> {
                keypadAction0.setImageDrawable(null)
                keypadAction1.setImageDrawable(null)
                keypadAction0.visibility = GONE
                keypadAction1.visibility = GONE
            }
        }
        // Setting an OnClickListener makes a view clickable, so this restores the view-wide
        // enabled state; for example, after setEnabled(false) a later setAction(ADD) still leaves
        // the key unclickable.
        keypadNumberAction.isClickable = isEnabled
        keypadNumberAction.visibility = if (action == Action.NONE) INVISIBLE else VISIBLE
    }

    /**
     * Changes the enabled state, which picks the disabled tint from the state lists and stops
     * click delivery, but leaves clickability alone.
     */
    fun setActionEnabled(enabled: Boolean) {
        keypadNumberAction.isEnabled = enabled
    }

    /**
     * Toggles only clickability on the children, not their enabled state, so the keys keep their
     * normal look while taps are ignored.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        keypadNumber0.isClickable = enabled
        keypadNumber1.isClickable = enabled
        keypadNumber2.isClickable = enabled
        keypadNumber3.isClickable = enabled
        keypadNumber4.isClickable = enabled
        keypadNumber5.isClickable = enabled
        keypadNumber6.isClickable = enabled
        keypadNumber7.isClickable = enabled
        keypadNumber8.isClickable = enabled
        keypadNumber9.isClickable = enabled
        keypadNumberAction.isClickable = enabled
        keypadNumberDecimal.isClickable = enabled
        keypadNumberDoubleZero.isClickable = enabled
    }

    fun setKeyPadPressListener(listener: KeyPadPressListener?) {
        this.listener = listener
    }

    fun setKeypadMode(mode: Mode) {
        when (mode) {
            Mode.DECIMAL -> {
                keypadNumberDecimal.visibility = VISIBLE
                keypadNumberDoubleZero.visibility = GONE
            }
            Mode.DOUBLE_ZERO -> {
                keypadNumberDoubleZero.visibility = VISIBLE
                keypadNumberDecimal.visibility = GONE
            }
        }
    }

    /**
     * Applies to both alternative keys at once, whichever one setKeypadMode has made visible.
     */
    fun setModeEnabled(enabled: Boolean) {
        keypadNumberDecimal.isEnabled = enabled
        keypadNumberDoubleZero.isEnabled = enabled
    }

    /**
     * The layout must be inflated before any findViewById call, and initActions must run before
     * setAction can use the lateinit drawables.
     */
    init {
        inflate(context, R.layout.tipping_widget_keypad, this)
        keypadNumberAction = findViewById(R.id.keypad_number_action)
        keypadAction0 = keypadNumberAction.findViewById(R.id.keypad_image_0)
        keypadAction1 = keypadNumberAction.findViewById(R.id.keypad_image_1)
        keypadNumberDecimal = findViewById(R.id.keypad_number_decimal)
        // The decimal, "00" and digit containers each hold a child with the same id, so the lookup
        // is scoped to that container.
        keypadDecimal = keypadNumberDecimal.findViewById(R.id.keypad)
        keypadNumberDoubleZero = findViewById(R.id.keypad_number_double_zero)
        keypadDoubleZero = keypadNumberDoubleZero.findViewById(R.id.keypad)
        keypadNumber0 = findViewById(R.id.keypad_number_0)
        keypadNumber1 = findViewById(R.id.keypad_number_1)
        keypadNumber2 = findViewById(R.id.keypad_number_2)
        keypadNumber3 = findViewById(R.id.keypad_number_3)
        keypadNumber4 = findViewById(R.id.keypad_number_4)
        keypadNumber5 = findViewById(R.id.keypad_number_5)
        keypadNumber6 = findViewById(R.id.keypad_number_6)
        keypadNumber7 = findViewById(R.id.keypad_number_7)
        keypadNumber8 = findViewById(R.id.keypad_number_8)
        keypadNumber9 = findViewById(R.id.keypad_number_9)
        (keypadNumber0.findViewById<View>(R.id.keypad) as TextView).text = "0"
        setKeyPadForClicks(keypadNumber0, KeyPad(0))
        (keypadNumber1.findViewById<View>(R.id.keypad) as TextView).text = "1"
        setKeyPadForClicks(keypadNumber1, KeyPad(1))
        (keypadNumber2.findViewById<View>(R.id.keypad) as TextView).text = "2"
        setKeyPadForClicks(keypadNumber2, KeyPad(2))
        (keypadNumber3.findViewById<View>(R.id.keypad) as TextView).text = "3"
        setKeyPadForClicks(keypadNumber3, KeyPad(3))
        (keypadNumber4.findViewById<View>(R.id.keypad) as TextView).text = "4"
        setKeyPadForClicks(keypadNumber4, KeyPad(4))
        (keypadNumber5.findViewById<View>(R.id.keypad) as TextView).text = "5"
        setKeyPadForClicks(keypadNumber5, KeyPad(5))
        (keypadNumber6.findViewById<View>(R.id.keypad) as TextView).text = "6"
        setKeyPadForClicks(keypadNumber6, KeyPad(6))
        (keypadNumber7.findViewById<View>(R.id.keypad) as TextView).text = "7"
        setKeyPadForClicks(keypadNumber7, KeyPad(7))
        (keypadNumber8.findViewById<View>(R.id.keypad) as TextView).text = "8"
        setKeyPadForClicks(keypadNumber8, KeyPad(8))
        (keypadNumber9.findViewById<View>(R.id.keypad) as TextView).text = "9"
        setKeyPadForClicks(keypadNumber9, KeyPad(9))
        initActions()
        // Uses the decimal separator of the default locale's currency format; for example, "." for
        // a US locale and "," for a German one. The cast assumes that format is a DecimalFormat.
        keypadDecimal.text = java.lang.String.valueOf((NumberFormat.getCurrencyInstance(Locale.getDefault()) as DecimalFormat).decimalFormatSymbols.decimalSeparator)
        // Offset the decimal separator by the text's ascent plus descent.
        val keypadDecimalPaint = keypadDecimal.paint
        // ascent() is negative and descent() positive, so with ascent -30 and descent 8 the offset
        // is -22, a negative top padding that shifts the separator upward.
        val baseOffset = (keypadDecimalPaint.ascent() + keypadDecimalPaint.descent()).toInt()
        keypadDecimal.setPadding(0, baseOffset, 0, 0)
        setKeyPadForClicks(keypadNumberDecimal, KeyPad(KeyPadType.DECIMAL))
        // The "00" key has a fixed label and reports DOUBLE_ZERO rather than two separate zero
        // presses.
        keypadDoubleZero.text = "00"
        setKeyPadForClicks(keypadNumberDoubleZero, KeyPad(KeyPadType.DOUBLE_ZERO))
    }
}
