/*
 * Describes one page of the what's-new pager. It holds an illustration, string resource ids for
 * the title and description, optional call-to-action text and accessibility descriptions, and the
 * action kind that decides how the pager adapter shows its button.
 */
package com.zalsavel.ui.components.whatsnew

import androidx.annotation.StringRes
import com.zalsavel.ui.components.illustration.OttoIllustrationImages

data class OttoWhatsNewItem constructor(
        val id: String,
        val illustrationImage: OttoIllustrationImages,
        @StringRes
        val titleTextResId: Int,
        @StringRes
        val descriptionTextResId: Int,
        @StringRes
        val ctaTextResId: Int? = null,
        val ctaType: OttoWhatsNewItemActionType,
        @StringRes
        val illustrationContentDescriptionResId: Int? = null,
        @StringRes
        val ctaContentDescriptionResId: Int? = null
)
