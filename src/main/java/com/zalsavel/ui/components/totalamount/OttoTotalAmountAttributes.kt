/*
 * Reads the OttoTotalAmountComponent styleable attributes once, at construction, and stores them
 * in mutable properties: currency position, amount type, ids of the secondary views, texts, colors
 * and content descriptions. The init block fills each property in a single pass over the
 * TypedArray. It then recycles the array in a finally block, so the array must not be read after
 * the constructor returns. An attribute that is not set leaves the property at its default: the
 * enum default, 0 for ids and colors, or null for strings.
 */
package com.zalsavel.ui.components.totalamount

import android.content.res.TypedArray

import com.zalsavel.android.sdk.core.R

/**
 * Only attrsTypedArray is a constructor property, so the generated equals, hashCode, toString and
 * copy ignore every value read in init.
 */
data class OttoTotalAmountAttributes(val attrsTypedArray: TypedArray) {

    /**
     * These enum defaults also serve as the fallback ints passed to getInt, so changing one
     * changes what an unset XML attribute yields.
     */
    var amountCurrencyPosition: OttoTotalAmountCurrencyPosition = OttoTotalAmountCurrencyPosition.START
    var amountType: OttoTotalAmountType = OttoTotalAmountType.STATIC
    /**
     * These hold layout resource ids, and 0 means the attribute was not given, because
     * getResourceId returns its default in that case.
     */
    var amountSecondaryViewTop: Int = 0
    var amountSecondaryViewBottom: Int = 0
    var amountValue: String? = null
    var amountCurrencySymbol: String? = null
    var amountSecondaryTextTop: String? = null
    var amountSecondaryButtonTextTop: String? = null
    var amountSecondaryTextBottom: String? = null
    var amountSecondaryButtonTextBottom: String? = null
    /**
     * When the attribute is unset, getColor returns the default 0, which as an ARGB int is fully
     * transparent.
     */
    var amountTextColor: Int = 0
    var amountSecondaryTextTopColor: Int = 0
    var amountSecondaryTextBottomColor: Int = 0
    /**
     * These are accessibility labels, and each stays null unless the matching attribute is set.
     */
    var amountValueContentDescription: String? = null
    var amountCurrencySymbolContentDescription: String? = null
    var amountSecondaryTextTopContentDescription: String? = null
    var amountSecondaryButtonTextTopContentDescription: String? = null
    var amountSecondaryTextBottomContentDescription: String? = null
    var amountSecondaryButtonTextBottomContentDescription: String? = null
    var backButtonContentDescription: String? = null
    var amountGroupContentDescription: String? = null

    init {

        try {
            // The stored int is mapped back to the enum through findByValue. When the attribute is
            // unset, getInt returns START's own value, so the lookup yields START again.
            amountCurrencyPosition = OttoTotalAmountCurrencyPosition.findByValue(
                attrsTypedArray.getInt(R.styleable.OttoTotalAmountComponent_ta_amountCurrencyPosition, amountCurrencyPosition.value)
            )

            amountType = OttoTotalAmountType.findByValue(
                attrsTypedArray.getInt(R.styleable.OttoTotalAmountComponent_ta_amountType, amountType.value)
            )

            amountSecondaryViewTop = attrsTypedArray.getResourceId(R.styleable.OttoTotalAmountComponent_ta_amountSecondaryViewTop, 0)

            amountSecondaryViewBottom = attrsTypedArray.getResourceId(R.styleable.OttoTotalAmountComponent_ta_amountSecondaryViewBottom, 0)

            // getString returns null for an unset attribute, which is why every text property is
            // nullable.
            amountValue =  attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_ta_amountValue)

            amountCurrencySymbol = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_ta_amountCurrencySymbol)

            amountSecondaryTextTop = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_ta_amountSecondaryTextTop)

            amountSecondaryButtonTextTop = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_ta_amountSecondaryButtonTextTop)

            amountSecondaryTextBottom = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_ta_amountSecondaryTextBottom)

            amountSecondaryButtonTextBottom = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_ta_amountSecondaryButtonTextBottom)

            amountTextColor = attrsTypedArray.getColor(R.styleable.OttoTotalAmountComponent_ta_amountTextColor, 0)

            amountSecondaryTextTopColor = attrsTypedArray.getColor(R.styleable.OttoTotalAmountComponent_ta_amountSecondaryTextTopColor, 0)

            amountSecondaryTextBottomColor = attrsTypedArray.getColor(R.styleable.OttoTotalAmountComponent_ta_amountSecondaryTextBottomColor, 0)

            amountValueContentDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_ta_amountValueContentDescription)

            amountCurrencySymbolContentDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_ta_amountCurrencySymbolContentDescription)

            amountSecondaryTextTopContentDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_ta_amountSecondaryTextTopContentDescription)

            amountSecondaryButtonTextTopContentDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_ta_amountSecondaryButtonTextTopContentDescription)

            amountSecondaryTextBottomContentDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_ta_amountSecondaryTextBottomContentDescription)

            amountSecondaryButtonTextBottomContentDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_ta_amountSecondaryButtonTextBottomContentDescription)

            backButtonContentDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_ta_backButtonContentDescription)

            amountGroupContentDescription = attrsTypedArray.getString(R.styleable.OttoTotalAmountComponent_ta_amountGroupContentDescription)

        } finally {
            // Recycling in finally returns the array to the framework even if a lookup above
            // throws. In that case the exception still leaves the constructor, and the later
            // properties keep their defaults.
            attrsTypedArray.recycle()
        }

    }
}
