/*
 * Maps the integer of the XML i_styles attribute to a theme style, which OttoIllustration applies
 * when it inflates the vector.
 */
package com.zalsavel.ui.components.illustration

import androidx.annotation.StyleRes
import com.zalsavel.android.sdk.core.R

enum class OttoIllustrationStyles(val value: Int, @StyleRes val styleRes: Int) {
    DEFAULT(0, R.style.OttoIllustrationImageColorKeysStyle_Default),
    MAGNETIC(1, R.style.OttoIllustrationImageColorKeysStyle_Magnetic),
    LILAC(2, R.style.OttoIllustrationImageColorKeysStyle_Lilac),
    TURMERIC(3, R.style.OttoIllustrationImageColorKeysStyle_Turmeric),
    MINT(4, R.style.OttoIllustrationImageColorKeysStyle_Mint),
    SALMON(5, R.style.OttoIllustrationImageColorKeysStyle_Salmon),
    ;

    companion object {
        /**
         * Returns the first entry whose value matches. Unmatched values such as 6 or -1 fall back
         * to DEFAULT, and 3 gives TURMERIC.
         */
        fun findByValue(value: Int): OttoIllustrationStyles {
            return values().firstOrNull {
                it.value == value
            } ?: DEFAULT
        }
    }
}
