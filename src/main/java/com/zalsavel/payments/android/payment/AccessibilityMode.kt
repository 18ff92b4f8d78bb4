/*
 * Models the accessibility state as a closed set of cases: two singleton objects and two classes
 * that carry a HighContrastModeType.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.HighContrastModeType

sealed class AccessibilityMode {

    // accessibility not requested
    object NotRequested : AccessibilityMode() {
        /**
         * Equal only to this same instance, so the default identity hashCode stays consistent with
         * it.
         */
        override fun equals(other: Any?): Boolean {
            return other === this
        }
    }

    // accessibility mode is being requested
    object Requested : AccessibilityMode() {
        override fun equals(other: Any?): Boolean {
            return other === this
        }
    }

    // accessibility mode is HighContrast
    class HighContrast(val type: HighContrastModeType) : AccessibilityMode() {
        /**
         * Equal when the types match; a SpeechMode with the same type is never equal to it.
         */
        override fun equals(other: Any?): Boolean {
            return other is HighContrast && other.type == type
        }
    }

    // accessibility mode is Speech
    class SpeechMode(val type: HighContrastModeType) : AccessibilityMode() {
        override fun equals(other: Any?): Boolean {
            return other is SpeechMode && other.type == type
        }
    }
}
