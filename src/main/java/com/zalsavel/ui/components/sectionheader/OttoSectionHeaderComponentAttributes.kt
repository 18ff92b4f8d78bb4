/*
 * Converts the sh_type styled attribute into a SectionHeaderTypes. A missing or unknown value
 * becomes DEFAULT. The TypedArray is recycled in finally, so it is released even if reading fails,
 * and it must not be used after construction.
 */
package com.zalsavel.ui.components.sectionheader

import android.content.res.TypedArray
import com.zalsavel.android.sdk.core.R

data class OttoSectionHeaderComponentAttributes(val attrsTypedArray: TypedArray) {

    var sectionHeaderTypes: SectionHeaderTypes = SectionHeaderTypes.DEFAULT

    init {
        sectionHeaderTypes = SectionHeaderTypes.DEFAULT
        try {
            sectionHeaderTypes = SectionHeaderTypes.findByValue(
                attrsTypedArray.getInt(
                    R.styleable.OttoSectionHeaderComponent_sh_type,
                    SectionHeaderTypes.DEFAULT.value
                )
            )
        } finally {
            attrsTypedArray.recycle()
        }
    }
}
