/*
 * Lists the colour schemes of the high-contrast mode.
 */
package com.zalsavel.payments.android.readers.core

enum class HighContrastModeType : AccessibilityModeConfig {
    HighContrastWhiteOnBlack,
    HighContrastBlackOnYellow,
    HighContrastBlackOnWhite,
    HighContrastWhiteOnBlue
}
