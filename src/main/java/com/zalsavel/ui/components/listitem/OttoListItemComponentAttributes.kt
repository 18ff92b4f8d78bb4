package com.zalsavel.ui.components.listitem

import android.content.res.TypedArray
import com.zalsavel.android.sdk.core.R

/**
 * The li_* attributes of an OttoListItemComponent. Colours of 0 leave the view's colour alone; an
 * absent text appearance or custom layout is null.
 */
class OttoListItemComponentAttributes(attrsTypedArray: TypedArray) {

    /**
     * Every default here is overwritten in init and equals what an absent attribute yields, so the
     * values are the same whether an attribute is set or not.
     */
    var listItemType: ListItemTypes = ListItemTypes.STATIC
    var listItemHorizontalMode: ListItemHorizontalModes = ListItemHorizontalModes.DEFAULT
    var leadingHorizontalWeight: Float = 0f
    var listItemLeadingIconSize: ListItemIconSize = ListItemIconSize.SMALL
    var listItemLeadingContainerAlignment: ListItemLeadingContainerAlignment = ListItemLeadingContainerAlignment.CENTER
    var listItemGroupContentDescription: String? = null

    /**
     * A resource id, 0 when no icon is set; 0 is never a valid resource id.
     */
    var leadingIconDrawableResId: Int = 0
    /**
     * Holds a colour value from getColor, not a resource id; 0 when absent.
     */
    var leadingIconDrawableTintResColor: Int = 0
    var leadingIconContentDescription: String? = null
    var leadingText: String? = null
    var leadingTextResColor: Int = 0
    var leadingTextContentDescription: String? = null

    var leadingPrimaryText: String? = null
    var leadingPrimaryTextResColor: Int = 0
    /**
     * Int? rather than Int, so an absent appearance is null and not 0.
     */
    var leadingPrimaryTextAppearance: Int? = null
    var leadingPrimaryCustomLayout: Int? = null
    var leadingPrimaryTextContentDescription: String? = null

    var leadingSecondaryText: String? = null
    var leadingSecondaryTextResColor: Int = 0
    var leadingSecondaryTextAppearance: Int? = null
    var leadingSecondaryCustomLayout: Int? = null
    var leadingSecondaryTextContentDescription: String? = null

    var trailingPrimaryText: String? = null
    var trailingPrimaryTextResColor: Int = 0
    var trailingPrimaryTextAppearance: Int? = null
    var trailingPrimaryCustomLayout: Int? = null
    var trailingPrimaryTextContentDescription: String? = null

    var trailingSecondaryText: String? = null
    var trailingSecondaryTextResColor: Int = 0
    var trailingSecondaryTextAppearance: Int? = null
    var trailingSecondaryCustomLayout: Int? = null
    var trailingSecondaryTextContentDescription: String? = null

    var trailingIconDrawableResId: Int = 0
    var trailingIconDrawableTintResColor: Int = 0
    var trailingIconContentDescription: String? = null

    init {
        // Recycled in finally, so the array is released even if a read throws.
        try {
            with(attrsTypedArray) {
                // An absent attribute reads as 0, and every findByValue maps 0 to its first entry:
                // STATIC, DEFAULT, SMALL or CENTER.
                listItemType = ListItemTypes.findByValue(getInt(R.styleable.OttoListItemComponent_li_type, 0))
                listItemHorizontalMode = ListItemHorizontalModes.findByValue(getInt(R.styleable.OttoListItemComponent_li_horizontalMode, 0))
                // 0f when the weight is absent.
                leadingHorizontalWeight = getFloat(R.styleable.OttoListItemComponent_li_leadingHorizontalWeight, 0f)
                listItemLeadingIconSize = ListItemIconSize.findByValue(getInt(R.styleable.OttoListItemComponent_li_leadingIconSize, 0))
                listItemLeadingContainerAlignment = ListItemLeadingContainerAlignment.findByValue(getInt(R.styleable.OttoListItemComponent_li_leadingContainerAlignment, 0))
                // getString gives null when the attribute is absent.
                listItemGroupContentDescription = getString(R.styleable.OttoListItemComponent_li_groupContentDescription)

                // getResourceId with default 0 cannot tell an absent attribute from an unresolved
                // one; both give 0.
                leadingIconDrawableResId = getResourceId(R.styleable.OttoListItemComponent_li_leadingIconSrc, 0)
                leadingIconDrawableTintResColor = getColor(R.styleable.OttoListItemComponent_li_leadingIconTint, 0)
                leadingIconContentDescription = getString(R.styleable.OttoListItemComponent_li_leadingIconContentDescription)
                leadingText = getString(R.styleable.OttoListItemComponent_li_leadingText)
                leadingTextResColor = getColor(R.styleable.OttoListItemComponent_li_leadingTextColor, 0)
                leadingTextContentDescription = getString(R.styleable.OttoListItemComponent_li_leadingTextContentDescription)

                leadingPrimaryText = getString(R.styleable.OttoListItemComponent_li_leadingPrimaryText)
                leadingPrimaryTextResColor = getColor(R.styleable.OttoListItemComponent_li_leadingPrimaryTextColor, 0)
                // resourceOrNull keeps an absent attribute distinct, where getResourceId would
                // give 0.
                leadingPrimaryTextAppearance = resourceOrNull(R.styleable.OttoListItemComponent_li_leadingPrimaryTextAppearance)
                leadingPrimaryCustomLayout = resourceOrNull(R.styleable.OttoListItemComponent_li_leadingPrimaryCustomLayout)
                leadingPrimaryTextContentDescription = getString(R.styleable.OttoListItemComponent_li_leadingPrimaryTextContentDescription)

                leadingSecondaryText = getString(R.styleable.OttoListItemComponent_li_leadingSecondaryText)
                leadingSecondaryTextResColor = getColor(R.styleable.OttoListItemComponent_li_leadingSecondaryTextColor, 0)
                leadingSecondaryTextAppearance = resourceOrNull(R.styleable.OttoListItemComponent_li_leadingSecondaryTextAppearance)
                leadingSecondaryCustomLayout = resourceOrNull(R.styleable.OttoListItemComponent_li_leadingSecondaryCustomLayout)
                leadingSecondaryTextContentDescription = getString(R.styleable.OttoListItemComponent_li_leadingSecondaryTextContentDescription)

                trailingPrimaryText = getString(R.styleable.OttoListItemComponent_li_trailingPrimaryText)
                trailingPrimaryTextResColor = getColor(R.styleable.OttoListItemComponent_li_trailingPrimaryTextColor, 0)
                trailingPrimaryTextAppearance = resourceOrNull(R.styleable.OttoListItemComponent_li_trailingPrimaryTextAppearance)
                trailingPrimaryCustomLayout = resourceOrNull(R.styleable.OttoListItemComponent_li_trailingPrimaryCustomLayout)
                trailingPrimaryTextContentDescription = getString(R.styleable.OttoListItemComponent_li_trailingPrimaryTextContentDescription)

                trailingSecondaryText = getString(R.styleable.OttoListItemComponent_li_trailingSecondaryText)
                trailingSecondaryTextResColor = getColor(R.styleable.OttoListItemComponent_li_trailingSecondaryTextColor, 0)
                trailingSecondaryTextAppearance = resourceOrNull(R.styleable.OttoListItemComponent_li_trailingSecondaryTextAppearance)
                trailingSecondaryCustomLayout = resourceOrNull(R.styleable.OttoListItemComponent_li_trailingSecondaryCustomLayout)
                trailingSecondaryTextContentDescription = getString(R.styleable.OttoListItemComponent_li_trailingSecondaryTextContentDescription)

                trailingIconDrawableResId = getResourceId(R.styleable.OttoListItemComponent_li_trailingIconSrc, 0)
                trailingIconDrawableTintResColor = getColor(R.styleable.OttoListItemComponent_li_trailingIconTint, 0)
                trailingIconContentDescription = getString(R.styleable.OttoListItemComponent_li_trailingIconContentDescription)
            }
        } finally {
            attrsTypedArray.recycle()
        }
    }

    /**
     * hasValue separates an absent attribute from a set one, so an absent attribute gives null.
     * For example, an unset text appearance gives null, not 0.
     */
    private fun TypedArray.resourceOrNull(index: Int): Int? = if (hasValue(index)) getResourceId(index, 0) else null
}
