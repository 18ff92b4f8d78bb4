/*
 * Builds one ViewPager page per OttoWhatsNewItem. Each page is inflated, styled by its position,
 * and wired so close and CTA taps go to the listener. instantiateItem builds the page through
 * getView, adds it to the container and returns the View itself as the page key; isViewFromObject
 * compares that key by identity, and destroyItem removes it. isLargeScreen switches between sheet
 * chrome (subtitle, close button and drag indicator shown) and a card with side and bottom margins
 * on an elevated background. The two content-description vars are read only when a page is built,
 * so a change reaches only pages instantiated after it.
 */
package com.zalsavel.ui.components.whatsnew

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.components.illustration.OttoIllustration
import com.zalsavel.ui.extentions.setAccessibleTouchTarget
import com.zalsavel.ui.extentions.setUnderline
import com.zalsavel.ui.extentions.setVisibilityVisibleOrGone

internal class OttoWhatsNewPagerAdapter(
        val context: Context,
        val items: List<OttoWhatsNewItem>,
        val subTitleText: String?,
        val pagerAdapterListener: OttoWhatsNewPagerAdapterListener,
        val isLargeScreen: Boolean = false,
        var pagerCloseBtnContentDescription: String? = null,
        var pagerSheetBehaviorIndicatorContentDescription: String? = null
) : PagerAdapter() {

    /**
     * Pixel sizes are read once at construction. grid2x sets the large-screen card margins and the
     * top margin of link CTAs, and grid3x sets the top margin of intent CTAs.
     */
    private val grid2x = context.resources.getDimensionPixelSize(R.dimen.grid_2x)
    private val grid3x = context.resources.getDimensionPixelSize(R.dimen.grid_3x)

    /**
     * GradientDrawable takes an x and a y radius for each of the four corners, so eight equal
     * values give every corner the same rounding.
     */
    private fun getBackgroundDrawable(cornerRadiusLarge: Float, backgroundColorRes: Int): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(
                    cornerRadiusLarge, cornerRadiusLarge, cornerRadiusLarge, cornerRadiusLarge,
                    cornerRadiusLarge, cornerRadiusLarge, cornerRadiusLarge, cornerRadiusLarge
            )
            setColor(ResourcesCompat.getColor(context.resources, backgroundColorRes, context.theme))
        }
    }

    /**
     * The style depends only on the page position, not on the item, so reordering items changes
     * which style each item gets.
     */
    private fun getPagerStyle(index : Int): OttoWhatsNewStyles {
        return OttoWhatsNewStyles.findByIndex(index)
    }
    /**
     * position must lie within items, or items[position] throws. A fresh view is inflated on every
     * call, so nothing carries over from earlier pages.
     */
    private fun getView(position: Int, pager: ViewPager): View {
        val item = items[position]

        // The view is inflated without attaching it, so the pager's layout params are applied;
        // instantiateItem adds the view itself.
        val view = LayoutInflater.from(pager.context).inflate(R.layout.pager_item_whats_new, pager, false)
        val layout: ConstraintLayout = view.findViewById(R.id.pager_container)
        val illustration: OttoIllustration = view.findViewById(R.id.pager_illustration)
        val title: TextView = view.findViewById(R.id.pager_title)
        val subTitle: TextView = view.findViewById(R.id.pager_subtitle)
        val description: TextView = view.findViewById(R.id.pager_description)
        val button: Button = view.findViewById(R.id.pager_button_cta)
        val closeBtn: ImageView = view.findViewById(R.id.pager_button_close)
        val sheetBehaviorIndicator: View = view.findViewById(R.id.pager_sheet_behavior_indicator)

        val pagerStyle = getPagerStyle(position)

        // The page container gets a layered rounded background: a base fill with the style's card
        // colour drawn over it.
        layout.background = setContentBackgroundDrawable(pagerStyle.cardColor)
        illustration.setImageAndStyle(item.illustrationImage, pagerStyle.illustrationStyles)

        title.text = (context.getString(item.titleTextResId))
        if (!isLargeScreen) {
            subTitle.text = subTitleText
        } else {
            // The cast requires the container to sit inside a LinearLayoutCompat in this layout;
            // any other parent throws ClassCastException here. The margins become grid2x left, 0
            // top, grid2x right and grid2x bottom.
            val params = layout.layoutParams as LinearLayoutCompat.LayoutParams
            params.setMargins(grid2x, 0, grid2x, grid2x)
            layout.layoutParams = params
        }
        description.text = (context.getString(item.descriptionTextResId))
        // The subtitle, close button and sheet indicator are shown only in the non-large-screen
        // sheet mode.
        subTitle.setVisibilityVisibleOrGone(!isLargeScreen)
        closeBtn.setVisibilityVisibleOrGone(!isLargeScreen)
        sheetBehaviorIndicator.setVisibilityVisibleOrGone(!isLargeScreen)
        // Link (OpenUrl) CTAs get the link selector, a grid2x top margin and underlined text.
        // Intent CTAs get the secondary selector, a grid3x top margin and no underline. None hides
        // the button, though its click listener is still attached below.
        when (item.ctaType) {
            is OttoWhatsNewItemActionType.None -> {
                button.setVisibilityVisibleOrGone(false)
            }
            is OttoWhatsNewItemActionType.OpenUrl -> {
                button.setVisibilityVisibleOrGone(true)
                setCTABtnStyle(
                        button,
                        grid2x,
                        R.drawable.button_link_selector,
                        R.color.text_link_primary_selector,
                        item.ctaTextResId,
                        true
                )
            }
            is OttoWhatsNewItemActionType.OpenIntent -> {
                button.setVisibilityVisibleOrGone(true)
                setCTABtnStyle(
                        button,
                        grid3x,
                        R.drawable.button_secondary_selector_v2,
                        R.color.text_secondary_selector_v2,
                        item.ctaTextResId,
                        false
                )
            }
        }

        // Each listener captures this page's item, so callbacks report the item of the page that
        // was tapped.
        closeBtn.setOnClickListener {
            pagerAdapterListener.onCloseBtnClicked(item)
        }

        button.setOnClickListener {
            pagerAdapterListener.onCTABtnClicked(item)
        }

        // The accessibility description is set only when a resource id is given; otherwise the
        // layout's value stays.
        if (item.illustrationContentDescriptionResId != null) {
            illustration.contentDescription = context.getString(item.illustrationContentDescriptionResId)
        }

        // The description is assigned even when it is null or the button is hidden; these vars
        // apply only to pages built after they change.
        closeBtn.contentDescription = pagerCloseBtnContentDescription
        sheetBehaviorIndicator.contentDescription = pagerSheetBehaviorIndicatorContentDescription

        if (item.ctaContentDescriptionResId != null) {
            button.contentDescription = context.getString(item.ctaContentDescriptionResId)
        }

        return view
    }

    /**
     * Only the top margin is replaced; the start, end and bottom margins are kept. The cast
     * requires the button's parent to be a ConstraintLayout. A null textResId leaves the layout's
     * text unchanged.
     */
    private fun setCTABtnStyle(ctaBtn: Button,
                               topMargin: Int,
                               backgroundColorRes: Int,
                               textColorRes: Int,
                               @StringRes textResId: Int? = null,
                               isUnderline: Boolean) {
        val params = ctaBtn.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(params.marginStart,
                topMargin,
                params.marginEnd,
                params.bottomMargin)
        ctaBtn.layoutParams = params
        ctaBtn.setBackgroundResource(backgroundColorRes)
        ctaBtn.setTextColor(ResourcesCompat.getColor(context.resources, textColorRes, context.theme))
        if (textResId != null) {
            ctaBtn.text = context.getString(textResId)
        }
        if (isUnderline) {
            ctaBtn.setUnderline()
        }
        ctaBtn.setAccessibleTouchTarget()
    }
    /**
     * The base layer uses backgroundDefault, or backgroundDefaultElevated on large screens. The
     * card layer uses backgroundColorRes with the same radius and is drawn on top, so the base
     * shows only where the card colour is translucent.
     */
    private fun setContentBackgroundDrawable(backgroundColorRes: Int): Drawable {
        val cornerRadiusLarge = context.resources.getDimensionPixelSize(R.dimen.corner_radius_large).toFloat()
        val backgroundDrawable = getBackgroundDrawable(cornerRadiusLarge, R.color.backgroundDefault)
        val background: Drawable = if (isLargeScreen) {
            getBackgroundDrawable(cornerRadiusLarge, R.color.backgroundDefaultElevated)
        } else {
            backgroundDrawable
        }
        val cardBackground = getBackgroundDrawable(cornerRadiusLarge, backgroundColorRes)
        return LayerDrawable(arrayOf(background, cardBackground))
    }

    /**
     * The cast holds because instantiateItem returns the page View as its key.
     */
    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = getView(position, container as ViewPager)
        container.addView(view)
        return view
    }

    /**
     * Identity comparison works because the key object is the page View itself.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Both callbacks get the item of the page whose button was tapped; the adapter takes no other
     * action on a tap.
     */
    interface OttoWhatsNewPagerAdapterListener {
        fun onCTABtnClicked(item: OttoWhatsNewItem)
        fun onCloseBtnClicked(item: OttoWhatsNewItem)
    }
}
