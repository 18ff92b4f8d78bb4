/*
 * Decides whether the activation screen uses the bottom sheet layout or the accessibility layout
 * for a given context.
 */
package com.zalsavel.android.qrc.ui.activation

import android.content.Context
import com.zalsavel.android.commons.accessibility.isFontScaleEnabled
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.ui.extentions.isScreenReaderOn

enum class ActivationLayoutType {
    Accessibility,
    Default,
}

fun Context.toLayoutType(): ActivationLayoutType {
    val isPortraitOnly = resources.getBoolean(R.bool.activation_is_portrait_only)
    val isScreenReaderOn = isScreenReaderOn()
    val isFontScaleEnabled = this.isFontScaleEnabled

    // Any single condition picks Accessibility, e.g. a screen reader on a portrait-only device;
    // only portrait-only with no screen reader and no font scaling gets Default.
    val hasAccessibilityFeatures = !isPortraitOnly || isScreenReaderOn || isFontScaleEnabled

    return if (hasAccessibilityFeatures) {
        ActivationLayoutType.Accessibility
    } else {
        ActivationLayoutType.Default
    }
}
