/*
 * Radio-button variant of the select control, built the same way as the checkbox: once the base
 * layout and attributes are in place, its init swaps in the radio background selector and the
 * animated radio indicator.
 */
package com.zalsavel.ui.components.selectcontrol

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.zalsavel.android.sdk.core.R

open class RadiobuttonComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SelectControlComponent(context, attrs, defStyleAttr), Checkable {

    /**
     * A separate drawable per button, so starting one button's animation never affects another;
     * when null, the indicator shows nothing.
     */
    private val indicatorAnimatedVectorDrawable: AnimatedVectorDrawableCompat? =
        AnimatedVectorDrawableCompat.create(context, R.drawable.anim_radiobutton_indicator)

    init {
        selectControlBackground.background = ContextCompat.getDrawable(context, R.drawable.radiobutton_background_selector)
        selectControlIndicator.setImageDrawable(indicatorAnimatedVectorDrawable)
    }

}
