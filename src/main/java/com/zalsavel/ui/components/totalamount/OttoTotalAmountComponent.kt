package com.zalsavel.ui.components.totalamount

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zalsavel.android.sdk.core.R

/**
 * The big amount of a payment screen: a line above, the amount with its currency symbol, and a line
 * below. Lines without text are hidden.
 */
class OttoTotalAmountComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Read once at construction; later changes go through the setters.
     */
    private val attributes = OttoTotalAmountAttributes(context.obtainStyledAttributes(attrs, R.styleable.OttoTotalAmountComponent, defStyleAttr, 0))

    private val topText = line(14f)
    private val amountGroup = LinearLayout(context).apply { gravity = Gravity.CENTER }
    private val amountText = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 40f) }
    private val currencyText = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f) }
    private val bottomText = line(14f)

    var secondaryTextBottom: String?
        get() = bottomText.text?.toString()
        set(value) = setLine(bottomText, value)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(topText)
        addView(amountGroup)
        addView(bottomText)
        // A colour of 0 counts as not set, so the TextView keeps its default colour; fully
        // transparent black cannot be chosen here.
        if (attributes.amountTextColor != 0) {
            amountText.setTextColor(attributes.amountTextColor)
            currencyText.setTextColor(attributes.amountTextColor)
        }
        if (attributes.amountSecondaryTextTopColor != 0) topText.setTextColor(attributes.amountSecondaryTextTopColor)
        if (attributes.amountSecondaryTextBottomColor != 0) bottomText.setTextColor(attributes.amountSecondaryTextBottomColor)
        // Runs after the lines are added, and setLine hides a line whose text is null or empty.
        setSecondaryTextTop(attributes.amountSecondaryTextTop)
        secondaryTextBottom = attributes.amountSecondaryTextBottom
        // A missing value or symbol becomes an empty string, so the amount group is always built.
        setOttoAmount(OttoAmount(attributes.amountValue.orEmpty(), attributes.amountCurrencySymbol.orEmpty(), attributes.amountCurrencyPosition))
        attributes.amountGroupContentDescription?.let { setAmountGroupContentDescription(it) }
    }

    private fun line(sizeSp: Float) = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        gravity = Gravity.CENTER
    }

    private fun setLine(view: TextView, text: String?) {
        view.text = text
        // GONE, not INVISIBLE, so a hidden line takes no space in the column.
        view.visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }

    fun setSecondaryTextTop(text: String?) = setLine(topText, text)

    fun setOttoAmount(amount: OttoAmount) {
        amountText.text = amount.value
        currencyText.text = amount.currencySymbol
        // A view can have only one parent, so both texts are detached before re-adding them in the
        // new order; otherwise a second call would throw.
        amountGroup.removeAllViews()
        if (amount.currencyPosition == OttoTotalAmountCurrencyPosition.START) {
            amountGroup.addView(currencyText)
            amountGroup.addView(amountText)
        } else {
            amountGroup.addView(amountText)
            amountGroup.addView(currencyText)
        }
    }

    /**
     * What a screen reader says for the amount, instead of reading number and symbol apart.
     */
    fun setAmountGroupContentDescription(description: String) {
        amountGroup.contentDescription = description
        // Marks the group itself as important, so a screen reader reads it as one item with this
        // description.
        amountGroup.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
    }
}
