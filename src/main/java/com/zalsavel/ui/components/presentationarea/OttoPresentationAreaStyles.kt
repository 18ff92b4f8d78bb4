/*
 * Maps each presentation area style to the integer used by the pa_styles attribute and to the
 * color resource that fills the component's background.
 */
package com.zalsavel.ui.components.presentationarea

import androidx.annotation.ColorRes

import com.zalsavel.android.sdk.core.R

enum class OttoPresentationAreaStyles(val value: Int, @ColorRes val colorRes: Int) {
    DEFAULT(0, R.color.backgroundGroupedPrimary),
    INFO(1, R.color.backgroundInfo),
    SUCCESS(2, R.color.backgroundSuccess),
    HIGHLIGHT(3, R.color.backgroundHighlight),
    WARNING(4, R.color.backgroundWarning),
    ERROR(5, R.color.backgroundError);

    companion object {
        /**
         * Any integer with no matching value, such as 6 or -1, yields DEFAULT.
         */
        fun findByValue(value: Int) = values().find { it.value == value } ?: DEFAULT
    }
}
