/*
 * Reads the presentation area's styleable attributes from a TypedArray once, during construction,
 * and recycles the array when done, even if a read throws. The style falls back to DEFAULT. Each
 * inner padding stays null unless its attribute is present. Each outer padding falls back to the
 * grid_2x dimension in pixels. The component copies these fields into its own state right after
 * building this object.
 */
package com.zalsavel.ui.components.presentationarea

import android.content.res.TypedArray

import com.zalsavel.android.sdk.core.R

data class OttoPresentationAreaComponentAttributes(val attrsTypedArray: TypedArray) {
    var presentationAreaStyle: OttoPresentationAreaStyles = OttoPresentationAreaStyles.DEFAULT
    var presentationAreaInnerPaddingStart: Int? = null
    var presentationAreaInnerPaddingTop: Int? = null
    var presentationAreaInnerPaddingEnd: Int? = null
    var presentationAreaInnerPaddingBottom: Int? = null
    var presentationAreaOuterPaddingStart: Int
    var presentationAreaOuterPaddingTop: Int
    var presentationAreaOuterPaddingEnd: Int
    var presentationAreaOuterPaddingBottom: Int

    init {
        try {
            // Resolved once to whole pixels and shared as the fallback for all four outer
            // paddings.
            val grid2x = attrsTypedArray.resources.getDimensionPixelSize(R.dimen.grid_2x)
            // An absent attribute reads as DEFAULT.value, which is 0. An integer with no matching
            // style, say 9, also ends up as DEFAULT through findByValue, while 3 gives HIGHLIGHT.
            presentationAreaStyle =
                OttoPresentationAreaStyles.findByValue(
                    attrsTypedArray.getInt(
                        R.styleable.OttoPresentationAreaComponent_pa_styles,
                        presentationAreaStyle.value
                    )
                )
            // The hasValue check keeps the field null when the attribute is unset, so an unset
            // side differs from an explicit 0 and the caller can substitute its own default; the
            // same holds for the three blocks below.
            if (attrsTypedArray.hasValue(R.styleable.OttoPresentationAreaComponent_pa_inner_padding_start)) {
                presentationAreaInnerPaddingStart =
                    attrsTypedArray.getDimensionPixelOffset(
                        R.styleable.OttoPresentationAreaComponent_pa_inner_padding_start,
                        0
                    )
            }
            if (attrsTypedArray.hasValue(R.styleable.OttoPresentationAreaComponent_pa_inner_padding_top)) {
                presentationAreaInnerPaddingTop =
                    attrsTypedArray.getDimensionPixelOffset(
                        R.styleable.OttoPresentationAreaComponent_pa_inner_padding_top,
                        0
                    )
            }
            if (attrsTypedArray.hasValue(R.styleable.OttoPresentationAreaComponent_pa_inner_padding_end)) {
                presentationAreaInnerPaddingEnd =
                    attrsTypedArray.getDimensionPixelOffset(
                        R.styleable.OttoPresentationAreaComponent_pa_inner_padding_end,
                        0
                    )
            }
            if (attrsTypedArray.hasValue(R.styleable.OttoPresentationAreaComponent_pa_inner_padding_bottom)) {
                presentationAreaInnerPaddingBottom =
                    attrsTypedArray.getDimensionPixelOffset(
                        R.styleable.OttoPresentationAreaComponent_pa_inner_padding_bottom,
                        0
                    )
            }

            // Unlike the inner paddings, these always get a value, grid_2x when the attribute is
            // missing.
            presentationAreaOuterPaddingStart =
                attrsTypedArray.getDimensionPixelOffset(
                    R.styleable.OttoPresentationAreaComponent_pa_outer_padding_start,
                    grid2x
                )
            presentationAreaOuterPaddingTop =
                attrsTypedArray.getDimensionPixelOffset(
                    R.styleable.OttoPresentationAreaComponent_pa_outer_padding_top,
                    grid2x
                )
            presentationAreaOuterPaddingEnd =
                attrsTypedArray.getDimensionPixelOffset(
                    R.styleable.OttoPresentationAreaComponent_pa_outer_padding_end,
                    grid2x
                )
            presentationAreaOuterPaddingBottom =
                attrsTypedArray.getDimensionPixelOffset(
                    R.styleable.OttoPresentationAreaComponent_pa_outer_padding_bottom,
                    grid2x
                )
        } finally {
            // After recycling, the array held in attrsTypedArray must not be read again.
            attrsTypedArray.recycle()
        }
    }
}
