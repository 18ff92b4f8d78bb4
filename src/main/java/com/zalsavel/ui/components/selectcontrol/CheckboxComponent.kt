/*
 * Checkbox variant of the select control: after the base constructor has inflated the layout and
 * read attributes, it puts in a checkbox background selector and an animated indicator drawable,
 * which the base class starts whenever the control becomes checked.
 */
package com.zalsavel.ui.components.selectcontrol

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.zalsavel.android.sdk.core.R

open class CheckboxComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SelectControlComponent(context, attrs, defStyleAttr), Checkable {

    /**
     * Inflated per instance, so each checkbox runs its own animation; when null, the indicator is
     * left with no image.
     */
    private val indicatorAnimatedVectorDrawable: AnimatedVectorDrawableCompat? =
        AnimatedVectorDrawableCompat.create(context, R.drawable.anim_checkbox_indicator)

    init {
        selectControlBackground.background = ContextCompat.getDrawable(context, R.drawable.checkbox_background_selector)
        selectControlIndicator.setImageDrawable(indicatorAnimatedVectorDrawable)
    }

}
