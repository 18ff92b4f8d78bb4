package com.zalsavel.ui.components.selectcontrol

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable

import androidx.core.content.ContextCompat

import com.zalsavel.android.sdk.core.R

/**
 * Switch variant of SelectControlComponent; only the background selector differs, while checked
 * state and listeners come from the base class.
 */
open class SwitchComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SelectControlComponent(context, attrs, defStyleAttr), Checkable {

    init {
        // This selector is the only difference from the base class; checked state and listeners
        // stay with SelectControlComponent.
        selectControlBackground.background = ContextCompat.getDrawable(context, R.drawable.switch_background_selector)
    }
}
