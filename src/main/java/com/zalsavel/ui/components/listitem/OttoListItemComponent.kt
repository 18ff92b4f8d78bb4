/*
 * Builds a list row from one inflated layout: a leading area with an icon and short text, leading
 * and trailing primary/secondary text stacks that can also hold inflated custom layouts, and a
 * trailing icon. Construction reads the styled attributes into a holder object, inflates the
 * layout into this ConstraintLayout, then pushes every attribute through the public setters, so
 * XML and code take the same path. Each text or custom-layout setter sets visibility from the
 * innermost view outward and then calls resetUIAlignment. That method picks a single-row or
 * double-row layout from those visibility flags and rewrites the vertical constraints. The
 * attribute holder also keeps the current type, horizontal mode and leading alignment, which later
 * setters read back.
 */
package com.zalsavel.ui.components.listitem

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.extentions.setSelectableItemBackground
import com.zalsavel.ui.extentions.setVisibilityVisibleOrGone

class OttoListItemComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned once in initAttributes before anything reads it. The type, horizontal mode and
     * leading alignment setters write back into it, so it holds current values rather than only
     * the ones from XML.
     */
    private lateinit var componentAttributes: OttoListItemComponentAttributes

    /**
     * Every view property below runs findViewById on each read. They only work after inflateView
     * has run; before that the lookup finds nothing and the non-null property cannot be satisfied.
     */
    val leadingContainer: View
        get() = findViewById(R.id.list_item_leading_container)

    val leadingIconView: ImageView
        get() = findViewById(R.id.list_item_leading_icon_imageview)

    val leadingPrimarySecondaryContainer: ConstraintLayout
        get() = findViewById(R.id.list_item_leading_primary_secondary_container)

    val leadingPrimaryContainer: LinearLayoutCompat
        get() = findViewById(R.id.list_item_leading_primary_container)

    val leadingTextView: TextView
        get() = findViewById(R.id.list_item_leading_text_textview)

    val leadingPrimaryTextView: TextView
        get() = findViewById(R.id.list_item_leading_primary_text_textview)

    val leadingSecondaryContainer: LinearLayoutCompat
        get() = findViewById(R.id.list_item_leading_secondary_container)

    val leadingSecondaryTextView: TextView
        get() = findViewById(R.id.list_item_leading_secondary_text_textview)

    /**
     * Read back through componentAttributes, so this reflects the last setListItemHorizontalMode
     * call.
     */
    val listItemHorizontalMode: ListItemHorizontalModes
        get() = componentAttributes.listItemHorizontalMode

    /**
     * Reflects the last setListItemType call, which the trailing icon setters check.
     */
    val listItemType: ListItemTypes
        get() = componentAttributes.listItemType

    val trailingIconView: ImageView
        get() = findViewById(R.id.list_item_trailing_icon_imageview)

    val trailingPrimaryContainer: LinearLayoutCompat
        get() = findViewById(R.id.list_item_trailing_primary_container)

    val trailingPrimarySecondaryContainer: View
        get() = findViewById(R.id.list_item_trailing_primary_secondary_container)

    val trailingPrimaryTextView: TextView
        get() = findViewById(R.id.list_item_trailing_primary_text_textview)

    val trailingSecondaryContainer: LinearLayoutCompat
        get() = findViewById(R.id.list_item_trailing_secondary_container)

    val trailingSecondaryTextView: TextView
        get() = findViewById(R.id.list_item_trailing_secondary_text_textview)

    /**
     * Each holds what inflate returned for a custom layout. Because inflate with a non-null root
     * attaches the layout and returns that root, the value is the container itself, not the
     * inflated child. A non-null value keeps its container visible even when the matching text is
     * empty.
     */
    var leadingPrimaryCustomView: View? = null
    var leadingSecondaryCustomView: View? = null
    var trailingPrimaryCustomView: View? = null
    var trailingSecondaryCustomView: View? = null

    /**
     * Order matters: the attributes must exist before initUI reads them, and the layout must be
     * inflated before any view lookup.
     */
    init {
        initAttributes(attrs)
        inflateView(context)
        initUI()
    }

    private fun initAttributes(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.OttoListItemComponent
        )
        // The typed array is handed to the attribute holder, which the rest of the class reads
        // from.
        componentAttributes = OttoListItemComponentAttributes(array)
    }

    private fun inflateView(context: Context) {
        inflate(context, R.layout.component_list_item, this)
    }

    private fun initUI() {
        // Runs first because setTrailingIconDrawable only shows the icon when the stored type is
        // INTERACTIVE.
        setListItemType(componentAttributes.listItemType)
        // The leading weight is only used by the FLEXIBLE mode.
        setListItemHorizontalMode(componentAttributes.listItemHorizontalMode, componentAttributes.leadingHorizontalWeight)
        setLeadingIconSize(componentAttributes.listItemLeadingIconSize)
        setLeadingContainerAlignment(componentAttributes.listItemLeadingContainerAlignment)
        setLeadingIconDrawable(componentAttributes.leadingIconDrawableResId)
        setLeadingIconTint(componentAttributes.leadingIconDrawableTintResColor)

        setLeadingText(componentAttributes.leadingText)
        setLeadingTextColor(componentAttributes.leadingTextResColor)

        setLeadingPrimaryText(componentAttributes.leadingPrimaryText)
        setLeadingPrimaryTextColor(componentAttributes.leadingPrimaryTextResColor)
        setLeadingPrimaryTexAppearance(componentAttributes.leadingPrimaryTextAppearance)
        // Custom layouts are applied after their text, so the container ends up visible if either
        // is present. The enclosing stack is only recomputed by the next text setter: the leading
        // secondary text call below picks up a primary container shown here.
        setLeadingPrimaryCustomLayout(componentAttributes.leadingPrimaryCustomLayout)

        setLeadingSecondaryText(componentAttributes.leadingSecondaryText)
        setLeadingSecondaryTextColor(componentAttributes.leadingSecondaryTextResColor)
        setLeadingSecondaryTexAppearance(componentAttributes.leadingSecondaryTextAppearance)
        setLeadingSecondaryCustomLayout(componentAttributes.leadingSecondaryCustomLayout)

        setTrailingPrimaryText(componentAttributes.trailingPrimaryText)
        setTrailingPrimaryTextColor(componentAttributes.trailingPrimaryTextResColor)
        setTrailingPrimaryTexAppearance(componentAttributes.trailingPrimaryTextAppearance)
        setTrailingPrimaryCustomLayout(componentAttributes.trailingPrimaryCustomLayout)

        setTrailingSecondaryText(componentAttributes.trailingSecondaryText)
        setTrailingSecondaryTextColor(componentAttributes.trailingSecondaryTextResColor)
        setTrailingSecondaryTexAppearance(componentAttributes.trailingSecondaryTextAppearance)
        setTrailingSecondaryCustomLayout(componentAttributes.trailingSecondaryCustomLayout)
        setTrailingIconDrawable(componentAttributes.trailingIconDrawableResId)
        setTrailingIconTint(componentAttributes.trailingIconDrawableTintResColor)

        setLeadingIconContentDescription(componentAttributes.leadingIconContentDescription)
        setLeadingTextContentDescription(componentAttributes.leadingTextContentDescription)
        setLeadingPrimaryTextContentDescription(componentAttributes.leadingPrimaryTextContentDescription)
        setLeadingSecondaryTextContentDescription(componentAttributes.leadingSecondaryTextContentDescription)
        setTrailingPrimaryTextContentDescription(componentAttributes.trailingPrimaryTextContentDescription)
        setTrailingSecondaryTextContentDescription(componentAttributes.trailingSecondaryTextContentDescription)
        setTrailingIconContentDescription(componentAttributes.trailingIconContentDescription)

        // Runs last, after every child description has been set.
        setGroupContentDescription(componentAttributes.listItemGroupContentDescription)
    }

    // A side spans two rows when both its primary and secondary containers are visible
    private fun isDoubleRows(): Boolean {
        val isLeadingDoubleRow = leadingPrimaryContainer.isVisible.and(leadingSecondaryContainer.isVisible)
        val isTrailingDoubleRow = trailingPrimaryContainer.isVisible.and(trailingSecondaryContainer.isVisible)
        return isLeadingDoubleRow.or(isTrailingDoubleRow)
    }

    /**
     * Rebuilds the vertical constraints after a visibility change. It first reapplies the stored
     * leading alignment with its own constraint set, then clones that result, so the changes below
     * sit on top of it. The row count comes from visibility, so visibility must already be updated
     * when this is called.
     */
    fun resetUIAlignment() {
        val isDoubleRows = isDoubleRows()
        val isTrailingSecondaryContainerVisible = trailingPrimarySecondaryContainer.isVisible

        setLeadingContainerAlignment(componentAttributes.listItemLeadingContainerAlignment)

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        // With two rows, the stack's bottom link is released so it grows down from its top. With
        // one row, the leading container is tied to both parent edges, which centres it whatever
        // alignment was stored. For example, TOP alignment with a single row still ends up
        // centred.
        if (isDoubleRows) {
            constraintSet.clear(R.id.list_item_leading_primary_secondary_container, ConstraintSet.BOTTOM)
        } else {
            constraintSet.connect(R.id.list_item_leading_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            constraintSet.connect(R.id.list_item_leading_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constraintSet.connect(R.id.list_item_leading_primary_secondary_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }

        // The trailing icon is freed from the parent bottom only when there are two rows and the
        // combined trailing container (read into isTrailingSecondaryContainerVisible) is showing.
        // Otherwise the icon is pinned to the bottom.
        if (isDoubleRows && isTrailingSecondaryContainerVisible) {
            constraintSet.clear(R.id.list_item_trailing_icon_imageview, ConstraintSet.BOTTOM)
        } else {
            constraintSet.connect(R.id.list_item_trailing_icon_imageview, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        }

        constraintSet.applyTo(this)
    }

    /**
     * Gives both text stacks default accessibility importance and makes the whole row focusable. A
     * null or empty description leaves whatever description the row already has.
     */
    fun setGroupContentDescription(contentDescription: String?) {
        leadingPrimarySecondaryContainer.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_AUTO
        trailingPrimarySecondaryContainer.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_AUTO
        isFocusable = true
        if (contentDescription.isNullOrEmpty().not()) {
            setContentDescription(contentDescription)
        }
    }

    /**
     * Stores the choice so resetUIAlignment can reapply it. Both vertical links are cleared first
     * so a previous alignment cannot linger. CENTER ties both edges, which ConstraintLayout
     * resolves to the middle at its default bias.
     */
    fun setLeadingContainerAlignment(type: ListItemLeadingContainerAlignment) {
        componentAttributes.listItemLeadingContainerAlignment = type
        val constraintSet = ConstraintSet()

        constraintSet.clone(this as ConstraintLayout)
        constraintSet.clear(R.id.list_item_leading_container, ConstraintSet.TOP)
        constraintSet.clear(R.id.list_item_leading_container, ConstraintSet.BOTTOM)

        when (type) {
            ListItemLeadingContainerAlignment.TOP -> {
                constraintSet.connect(R.id.list_item_leading_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            }
            ListItemLeadingContainerAlignment.CENTER -> {
                constraintSet.connect(R.id.list_item_leading_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(R.id.list_item_leading_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
            ListItemLeadingContainerAlignment.BOTTOM -> {
                constraintSet.connect(R.id.list_item_leading_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
        }

        constraintSet.applyTo(this as ConstraintLayout)
    }

    /**
     * Null clears the description; the same holds for every content description setter below.
     */
    fun setLeadingIconContentDescription(contentDescription: String?) {
        leadingIconView.contentDescription = contentDescription
    }

    /**
     * An id of 0 hides the icon. The leading container stays visible while either the icon or the
     * leading text is present, the same rule setLeadingText applies.
     */
    fun setLeadingIconDrawable(drawableResId: Int) {
        leadingIconView.setImageResource(drawableResId)
        leadingIconView.setVisibilityVisibleOrGone(drawableResId != 0)

        leadingContainer.setVisibilityVisibleOrGone(drawableResId != 0 || leadingTextView.text.isNullOrEmpty().not())
    }

    /**
     * Each size maps to one dimension resource, and width and height get the same value, so the
     * icon is square. The existing layout params are changed in place.
     */
    fun setLeadingIconSize(type: ListItemIconSize) {
        val size = when (type) {
            ListItemIconSize.SMALL -> resources.getDimensionPixelSize(R.dimen.icon_size_small)
            ListItemIconSize.MEDIUM -> resources.getDimensionPixelSize(R.dimen.grid_3x)
            ListItemIconSize.LARGE -> resources.getDimensionPixelSize(R.dimen.grid_5x)
        }
        leadingIconView.layoutParams.width = size
        leadingIconView.layoutParams.height = size
    }

    fun setLeadingIconTint(drawableTintResColor: Int) {
        // A value of 0 leaves the tint unchanged. Any other value is used directly as a color int,
        // not looked up as a resource.
        if (drawableTintResColor != 0) {
            ImageViewCompat.setImageTintList(leadingIconView, ColorStateList.valueOf(drawableTintResColor))
        }
    }

    /**
     * Null and 0 are ignored. Each call inflates into the container without removing earlier
     * content. Only this container is made visible here; the enclosing leading stack is left as it
     * is.
     */
    fun setLeadingPrimaryCustomLayout(@LayoutRes customLayout: Int?) {
        if (customLayout != null && customLayout != 0) {
            leadingPrimaryCustomView = LayoutInflater.from(context).inflate(
                customLayout,
                leadingPrimaryContainer
            )
            leadingPrimaryContainer.setVisibilityVisibleOrGone(true)
            resetUIAlignment()
        }
    }

    /**
     * Only null is skipped; any other value is passed straight to the text view.
     */
    fun setLeadingPrimaryTexAppearance(@StyleRes textAppearance: Int?) {
        if (textAppearance != null) {
            TextViewCompat.setTextAppearance(leadingPrimaryTextView, textAppearance)
        }
    }

    /**
     * Visibility is worked out from the inside out: first the text view, then its container (also
     * kept visible by a custom view), then the combined leading stack. Alignment is then
     * recomputed because the row count may have changed. Example: empty text while the secondary
     * text is showing hides the primary container, keeps the stack visible and switches to a
     * single row.
     */
    fun setLeadingPrimaryText(text: String?) {
        leadingPrimaryTextView.text = text
        leadingPrimaryTextView.setVisibilityVisibleOrGone(text.isNullOrEmpty().not())

        leadingPrimaryContainer.setVisibilityVisibleOrGone(text.isNullOrEmpty().not() || leadingPrimaryCustomView != null)

        leadingPrimarySecondaryContainer.setVisibilityVisibleOrGone(leadingPrimaryContainer.isVisible || leadingSecondaryContainer.isVisible)
        resetUIAlignment()
    }

    /**
     * 0 counts as unset and leaves the current color. Other values are used as color ints; the
     * same holds for the other text color setters.
     */
    fun setLeadingPrimaryTextColor(textColor: Int) {
        if (textColor != 0) {
            leadingPrimaryTextView.setTextColor(textColor)
        }
    }

    fun setLeadingPrimaryTextContentDescription(contentDescription: String?) {
        leadingPrimaryTextView.contentDescription = contentDescription
    }

    /**
     * Same as the primary custom layout, but for the secondary container; null and 0 are ignored
     * and repeated calls add more content.
     */
    fun setLeadingSecondaryCustomLayout(@LayoutRes customLayout: Int?) {
        if (customLayout != null && customLayout != 0) {
            leadingSecondaryCustomView = LayoutInflater.from(context).inflate(
                customLayout,
                leadingSecondaryContainer
            )
            leadingSecondaryContainer.setVisibilityVisibleOrGone(true)
            resetUIAlignment()
        }
    }

    fun setLeadingSecondaryTexAppearance(@StyleRes textAppearance: Int?) {
        if (textAppearance != null) {
            TextViewCompat.setTextAppearance(leadingSecondaryTextView, textAppearance)
        }
    }

    /**
     * Mirrors setLeadingPrimaryText for the secondary row. A secondary row appearing next to a
     * visible primary row makes isDoubleRows true.
     */
    fun setLeadingSecondaryText(text: String?) {
        leadingSecondaryTextView.text = text
        leadingSecondaryTextView.setVisibilityVisibleOrGone(text.isNullOrEmpty().not())

        leadingSecondaryContainer.setVisibilityVisibleOrGone(text.isNullOrEmpty().not() || leadingSecondaryCustomView != null)

        leadingPrimarySecondaryContainer.setVisibilityVisibleOrGone(leadingPrimaryContainer.isVisible || leadingSecondaryContainer.isVisible)
        resetUIAlignment()
    }

    fun setLeadingSecondaryTextColor(textColor: Int) {
        if (textColor != 0) {
            leadingSecondaryTextView.setTextColor(textColor)
        }
    }

    fun setLeadingSecondaryTextContentDescription(contentDescription: String?) {
        leadingSecondaryTextView.contentDescription = contentDescription
    }

    /**
     * Unlike the stack setters, this does not call resetUIAlignment. It only updates the leading
     * container, which stays visible while the icon is showing.
     */
    fun setLeadingText(text: String?) {
        leadingTextView.text = text
        leadingTextView.setVisibilityVisibleOrGone(text.isNullOrEmpty().not())

        leadingContainer.setVisibilityVisibleOrGone(text.isNullOrEmpty().not() || leadingIconView.isVisible)
    }

    fun setLeadingTextColor(textColor: Int) {
        if (textColor != 0) {
            leadingTextView.setTextColor(textColor)
        }
    }

    fun setLeadingTextContentDescription(contentDescription: String?) {
        leadingTextView.contentDescription = contentDescription
    }

    // Leading and trailing weights always add up to 10
    fun setListItemHorizontalMode(listItemHorizontalMode: ListItemHorizontalModes, leadingHorizontalWeight: Float = 0f) {
        componentAttributes.listItemHorizontalMode = listItemHorizontalMode
        val constraintSet = ConstraintSet()
        constraintSet.clone(this as ConstraintLayout)

        when (listItemHorizontalMode) {
            ListItemHorizontalModes.DEFAULT -> {
                constraintSet.setHorizontalWeight(R.id.list_item_leading_primary_secondary_container, 6.2f)
                constraintSet.setHorizontalWeight(R.id.list_item_trailing_primary_secondary_container, 3.8f)
            }
            ListItemHorizontalModes.AVERAGE -> {
                constraintSet.setHorizontalWeight(R.id.list_item_leading_primary_secondary_container, 5.0f)
                constraintSet.setHorizontalWeight(R.id.list_item_trailing_primary_secondary_container, 5.0f)
            }
            // FLEXIBLE uses the leading weight as given and gives the trailing side the rest: 7
            // gives 7 and 3, and the default 0 gives the trailing side all 10.
            ListItemHorizontalModes.FLEXIBLE -> {
                constraintSet.setHorizontalWeight(R.id.list_item_leading_primary_secondary_container, leadingHorizontalWeight)
                constraintSet.setHorizontalWeight(R.id.list_item_trailing_primary_secondary_container, (10 - leadingHorizontalWeight))
            }
        }
        constraintSet.applyTo(this as ConstraintLayout)
    }

    /**
     * Both branches set minimum height and padding. Only STATIC installs the selectable background
     * here, and switching to INTERACTIVE later does not remove it. The stored type also controls
     * whether the trailing icon setters have any effect.
     */
    fun setListItemType(listItemType: ListItemTypes) {
        componentAttributes.listItemType = listItemType

        // STATIC uses grid_8x height and grid_2x padding on every side. INTERACTIVE uses grid_6x
        // height, grid_2x horizontal padding and grid_1p5x vertical padding.
        val itemSmallPadding = resources.getDimensionPixelSize(R.dimen.grid_2x)
        val itemLargePadding = resources.getDimensionPixelSize(R.dimen.grid_1p5x)
        val itemSmallHeight = resources.getDimensionPixelSize(R.dimen.grid_8x)
        val itemLargeHeight = resources.getDimensionPixelSize(R.dimen.grid_6x)

        when (listItemType) {
            ListItemTypes.STATIC -> {
                minHeight = itemSmallHeight
                setPadding(itemSmallPadding, itemSmallPadding, itemSmallPadding, itemSmallPadding)
                setSelectableItemBackground()
            }
            ListItemTypes.INTERACTIVE -> {
                minHeight = itemLargeHeight
                setPadding(itemSmallPadding, itemLargePadding, itemSmallPadding, itemLargePadding)
            }
        }
    }

    fun setTrailingIconContentDescription(contentDescription: String?) {
        trailingIconView.contentDescription = contentDescription
    }

    /**
     * Shows the icon only for an INTERACTIVE item with a non-zero id; otherwise nothing changes.
     * So a 0 id, or a STATIC item, never hides an icon that is already showing.
     */
    fun setTrailingIconDrawable(drawableResId: Int) {
        if (componentAttributes.listItemType == ListItemTypes.INTERACTIVE && drawableResId != 0) {
            trailingIconView.setImageResource(drawableResId)

            trailingIconView.setVisibilityVisibleOrGone(true)
            resetUIAlignment()
        }
    }

    /**
     * 0 leaves the tint unchanged; other values are applied as a plain color int.
     */
    fun setTrailingIconTint(drawableTintColorResColor: Int) {
        if (drawableTintColorResColor != 0) {
            ImageViewCompat.setImageTintList(trailingIconView, ColorStateList.valueOf(drawableTintColorResColor))
        }
    }

    /**
     * Null and 0 are ignored, and repeated calls add more content. The combined trailing container
     * is only recomputed by the trailing text setters.
     */
    fun setTrailingPrimaryCustomLayout(@LayoutRes customLayout: Int?) {
        if (customLayout != null && customLayout != 0) {
            trailingPrimaryCustomView = LayoutInflater.from(context).inflate(
                customLayout,
                trailingPrimaryContainer
            )
            trailingPrimaryContainer.setVisibilityVisibleOrGone(true)
            resetUIAlignment()
        }
    }

    fun setTrailingPrimaryTexAppearance(@StyleRes textAppearance: Int?) {
        if (textAppearance != null) {
            TextViewCompat.setTextAppearance(trailingPrimaryTextView, textAppearance)
        }
    }

    /**
     * Same inside-out rule as the leading setters, applied to the trailing stack. The resulting
     * visibility of the combined trailing container also decides whether resetUIAlignment releases
     * the trailing icon's bottom link.
     */
    fun setTrailingPrimaryText(text: String?) {
        trailingPrimaryTextView.text = text
        trailingPrimaryTextView.setVisibilityVisibleOrGone(text.isNullOrEmpty().not())

        trailingPrimaryContainer.setVisibilityVisibleOrGone(text.isNullOrEmpty().not() || trailingPrimaryCustomView != null)

        trailingPrimarySecondaryContainer.setVisibilityVisibleOrGone(trailingPrimaryContainer.isVisible || trailingSecondaryContainer.isVisible)
        resetUIAlignment()
    }

    fun setTrailingPrimaryTextColor(textColor: Int) {
        if (textColor != 0) {
            trailingPrimaryTextView.setTextColor(textColor)
        }
    }

    fun setTrailingPrimaryTextContentDescription(contentDescription: String?) {
        trailingPrimaryTextView.contentDescription = contentDescription
    }

    /**
     * Same as the trailing primary custom layout, applied to the secondary container.
     */
    fun setTrailingSecondaryCustomLayout(@LayoutRes customLayout: Int?) {
        if (customLayout != null && customLayout != 0) {
            trailingSecondaryCustomView = LayoutInflater.from(context).inflate(
                customLayout,
                trailingSecondaryContainer
            )
            trailingSecondaryContainer.setVisibilityVisibleOrGone(true)
            resetUIAlignment()
        }
    }

    fun setTrailingSecondaryTexAppearance(@StyleRes textAppearance: Int?) {
        if (textAppearance != null) {
            TextViewCompat.setTextAppearance(trailingSecondaryTextView, textAppearance)
        }
    }

    /**
     * Mirrors setTrailingPrimaryText for the secondary row.
     */
    fun setTrailingSecondaryText(text: String?) {
        trailingSecondaryTextView.text = text
        trailingSecondaryTextView.setVisibilityVisibleOrGone(text.isNullOrEmpty().not())

        trailingSecondaryContainer.setVisibilityVisibleOrGone(text.isNullOrEmpty().not() || trailingSecondaryCustomView != null)

        trailingPrimarySecondaryContainer.setVisibilityVisibleOrGone(trailingPrimaryContainer.isVisible || trailingSecondaryContainer.isVisible)
        resetUIAlignment()
    }

    fun setTrailingSecondaryTextColor(textColor: Int) {
        if (textColor != 0) {
            trailingSecondaryTextView.setTextColor(textColor)
        }
    }

    fun setTrailingSecondaryTextContentDescription(contentDescription: String?) {
        trailingSecondaryTextView.contentDescription = contentDescription
    }

    /**
     * Drawable form of the resource-id setter: null hides the icon, and the leading container
     * follows the same icon-or-text rule.
     */
    fun setLeadingIconDrawable(drawable: Drawable?) {
        leadingIconView.setImageDrawable(drawable)
        leadingIconView.setVisibilityVisibleOrGone(drawable != null)

        leadingContainer.setVisibilityVisibleOrGone(drawable != null || leadingTextView.text.isNullOrEmpty().not())
    }

    /**
     * Drawable form of the resource-id setter: a null drawable, or a type other than INTERACTIVE,
     * leaves the icon untouched.
     */
    fun setTrailingIconDrawable(drawable: Drawable?) {
        if (componentAttributes.listItemType == ListItemTypes.INTERACTIVE && drawable != null) {
            trailingIconView.setImageDrawable(drawable)

            trailingIconView.setVisibilityVisibleOrGone(true)
            resetUIAlignment()
        }
    }
}
