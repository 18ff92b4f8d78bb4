/*
 * Turns the view's styled attributes into an image and a style. When an attribute is absent, it
 * falls back to the CERTIFICATES and DEFAULT values set on the fields.
 */
package com.zalsavel.ui.components.illustration

import android.content.res.TypedArray
import com.zalsavel.android.sdk.core.R

data class OttoIllustrationAttr(val attrsTypedArray: TypedArray) {
    var image: OttoIllustrationImages = OttoIllustrationImages.CERTIFICATES
    var style: OttoIllustrationStyles = OttoIllustrationStyles.DEFAULT

    init {
        try {
            image = OttoIllustrationImages.findByValue(
                attrsTypedArray.getInt(R.styleable.OttoIllustration_i_image, image.value)
            )
            style = OttoIllustrationStyles.findByValue(
                attrsTypedArray.getInt(R.styleable.OttoIllustration_i_styles, style.value)
            )
        } finally {
            // The finally block recycles the array even if a lookup throws. After construction,
            // the stored attrsTypedArray is recycled and must not be read.
            attrsTypedArray.recycle()
        }
    }
}
