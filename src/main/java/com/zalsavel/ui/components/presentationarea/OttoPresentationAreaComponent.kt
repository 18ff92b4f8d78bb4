package com.zalsavel.ui.components.presentationarea

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity

import androidx.annotation.ColorRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat

import com.zalsavel.android.sdk.core.R

/**
 * Vertical, centred container that draws a rounded, style-coloured background inset by the outer
 * padding and places its content inside both the outer and inner padding.
 */
class OttoPresentationAreaComponent @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    private lateinit var componentAttributes: OttoPresentationAreaComponentAttributes
    private var presentationAreaOuterPaddingStart = 0
    private var presentationAreaOuterPaddingTop = 0
    private var presentationAreaOuterPaddingEnd = 0
    private var presentationAreaOuterPaddingBottom = 0

    /**
     * This initializer runs before the init block, so the setter's side effects apply only to
     * later assignments, including the one in initUI.
     */
    var presentationAreaStyle = OttoPresentationAreaStyles.DEFAULT
        set(value) {
            // Store the style first, because setBackgroundInsetDrawable reads it to pick the
            // colour. Reapplying the outer padding rebuilds the background with the new colour.
            field = value
            setOuterPadding(
                presentationAreaOuterPaddingStart, presentationAreaOuterPaddingTop,
                presentationAreaOuterPaddingEnd, presentationAreaOuterPaddingBottom
            )
        }
    /**
     * These start at 0 but initUI overwrites them with the attribute values, which are null when
     * unset. Null means addOutset should use the screen-based default.
     */
    private var presentationAreaInnerPaddingStart: Int? = 0
    private var presentationAreaInnerPaddingTop: Int? = 0
    private var presentationAreaInnerPaddingEnd: Int? = 0
    private var presentationAreaInnerPaddingBottom: Int? = 0

    init {
        initAttributes(attrs)
        initUI()
    }

    private fun initAttributes(attrs: AttributeSet?) {
        val componentTypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.OttoPresentationAreaComponent)
        componentAttributes = OttoPresentationAreaComponentAttributes(componentTypedArray)
    }

    private fun initUI() {
        // Inner paddings must be assigned before the style below, because the style setter reaches
        // addOutset, which reads them.
        presentationAreaInnerPaddingStart = componentAttributes.presentationAreaInnerPaddingStart
        presentationAreaInnerPaddingTop = componentAttributes.presentationAreaInnerPaddingTop
        presentationAreaInnerPaddingEnd = componentAttributes.presentationAreaInnerPaddingEnd
        presentationAreaInnerPaddingBottom = componentAttributes.presentationAreaInnerPaddingBottom

        // Outer paddings must also precede the style assignment, because the setter passes these
        // fields to setOuterPadding.
        presentationAreaOuterPaddingStart = componentAttributes.presentationAreaOuterPaddingStart
        presentationAreaOuterPaddingTop = componentAttributes.presentationAreaOuterPaddingTop
        presentationAreaOuterPaddingEnd = componentAttributes.presentationAreaOuterPaddingEnd
        presentationAreaOuterPaddingBottom = componentAttributes.presentationAreaOuterPaddingBottom

        // This triggers the setter, which builds the background and sets the view padding for the
        // first time.
        presentationAreaStyle = componentAttributes.presentationAreaStyle

        setDefaultAttributes()
    }

    /**
     * Define the placement of the outer padding for this component
     *
     * @param left (Int) The outer padding for start
     * @param top (Int) The outer padding for top
     * @param right (Int) The outer padding for end
     * @param bottom (Int) The outer padding for bottom
     */
    fun setOuterPadding(left: Int, top: Int, right: Int, bottom: Int) {
        presentationAreaOuterPaddingStart = left
        presentationAreaOuterPaddingTop = top
        presentationAreaOuterPaddingEnd = right
        presentationAreaOuterPaddingBottom = bottom
        // The background is inset by the outer padding. addOutset then pushes the content past
        // that inset plus the inner padding.
        setBackgroundInsetDrawable(left, top, right, bottom)
        addOutset()
    }

    /**
     * Define the placement of the inner padding for this component
     *
     * @param left (Int) The inner padding offset for start
     * @param top (Int) The inner padding offset for top
     * @param right (Int) The inner padding offset for end
     * @param bottom (Int) The inner padding offset for bottom
     */
    fun setInnerPadding(left: Int, top: Int, right: Int, bottom: Int) {
        presentationAreaInnerPaddingStart = left
        presentationAreaInnerPaddingTop = top
        presentationAreaInnerPaddingEnd = right
        presentationAreaInnerPaddingBottom = bottom
        // View padding is outer plus inner, so content sits inside the inset background. For
        // example, outer 16px and inner 24px give 40px. The inner values are stored non-null, so
        // later calls to addOutset reuse them instead of the screen defaults.
        setPadding(
            presentationAreaOuterPaddingStart + left,
            presentationAreaOuterPaddingTop + top,
            presentationAreaOuterPaddingEnd + right,
            presentationAreaOuterPaddingBottom + bottom
        )
    }

    private fun setDefaultAttributes() {
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    /**
     * When background is added, is necessary to add the respective padding
     */
    private fun addOutset() {
        val defaultMinOutset: Int
        val defaultLandscapeOutset: Int
        val dpi = this.resources.displayMetrics.densityDpi
        // Any density other than low, medium or high, such as xhdpi and above, gets the larger
        // grid-based outsets.
        if (dpi != DisplayMetrics.DENSITY_LOW && dpi != DisplayMetrics.DENSITY_MEDIUM && dpi != DisplayMetrics.DENSITY_HIGH) {
            defaultMinOutset = resources.getDimensionPixelSize(R.dimen.grid_3x)
            if (isLargeScreen) {
                defaultLandscapeOutset = resources.getDimensionPixelSize(R.dimen.grid_8x)
            } else {
                defaultLandscapeOutset = resources.getDimensionPixelSize(R.dimen.grid_4x)
            }
        } else {
            // low, medium and high density screens
            if (isLargeScreen) {
                defaultMinOutset = resources.getDimensionPixelSize(R.dimen.grid_2x)
                defaultLandscapeOutset = resources.getDimensionPixelSize(R.dimen.grid_5x)
            } else {
                defaultMinOutset = resources.getDimensionPixelSize(R.dimen.grid_2x)
                defaultLandscapeOutset = defaultMinOutset
            }
        }

        // Start and end fall back to the minimum outset, while top and bottom fall back to the
        // landscape outset. An explicit 0 is kept because only null falls back.
        val presentationAreaInnerPaddingLeft =
            presentationAreaInnerPaddingStart ?: defaultMinOutset
        val presentationAreaInnerPaddingTop =
            presentationAreaInnerPaddingTop ?: defaultLandscapeOutset
        val presentationAreaInnerPaddingRight =
            presentationAreaInnerPaddingEnd ?: defaultMinOutset
        val presentationAreaInnerPaddingBottom =
            presentationAreaInnerPaddingBottom ?: defaultLandscapeOutset

        // explicit inner paddings win over the screen based defaults
        setInnerPadding(
            presentationAreaInnerPaddingLeft,
            presentationAreaInnerPaddingTop,
            presentationAreaInnerPaddingRight,
            presentationAreaInnerPaddingBottom
        )
    }

    /**
     * This is read from resources on each access, so it follows the resource qualifiers of the
     * current configuration.
     */
    private val isLargeScreen: Boolean
        get() = resources.getBoolean(R.bool.screen_size_large)

    /**
     * Define the background drawable for this component
     *
     * @param start (Int) The inset offset for start
     * @param top (Int) The inset offset for top
     * @param end (Int) The inset offset for end
     * @param bottom (Int) The inset offset for bottom
     */
    private fun setBackgroundInsetDrawable(start: Int, top: Int, end: Int, bottom: Int) {
        val radius =
            resources.getDimensionPixelSize(R.dimen.corner_radius_large).toFloat()

        val roundRect = GradientDrawable()
        roundRect.shape = GradientDrawable.RECTANGLE
        // GradientDrawable expects eight values, an x and y radius for each of the four corners,
        // so all corners share one radius.
        roundRect.cornerRadii = floatArrayOf(
            radius,
            radius,
            radius,
            radius,
            radius,
            radius,
            radius,
            radius
        )

        @ColorRes val drawableColor = presentationAreaStyle.colorRes
        roundRect.setColor(
            ResourcesCompat.getColor(
                resources,
                drawableColor,
                context.theme
            )
        )

        // The inset leaves the outer padding area transparent around the coloured rounded
        // rectangle.
        background = InsetDrawable(roundRect, start, top, end, bottom)
    }
}
