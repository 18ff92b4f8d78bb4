/*
 * Adds to the header's resources the string announced once activation completes.
 */
package com.zalsavel.android.qrc.ui.activation

import androidx.annotation.StringRes

interface ActivationFragmentResources : ActivationBottomSheetHeaderView.ViewResources {
    @get:StringRes
    val activatedAnnouncement: Int
}
