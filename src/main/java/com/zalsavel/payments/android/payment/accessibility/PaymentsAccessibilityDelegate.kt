/*
 * Receives the mode changes and speech requests that the accessibility manager issues, and formats
 * numbers for spoken output.
 */
package com.zalsavel.payments.android.payment.accessibility

import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType

interface PaymentsAccessibilityDelegate {
    fun setAccessibilityMode(mode: AccessibilityModeType?, config: AccessibilityModeConfig?)
    fun say(id: Long, message: CharSequence)
    /**
     * Takes the same id that say was given.
     */
    fun silent(id: Long)
    fun formatNumber(number: Long): String
}
