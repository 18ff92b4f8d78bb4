/*
 * Lists the two accessibility modes: high contrast and speech.
 */
package com.zalsavel.payments.android.readers.core

enum class AccessibilityModeType {
    HighContrast,
    Speech;
}
