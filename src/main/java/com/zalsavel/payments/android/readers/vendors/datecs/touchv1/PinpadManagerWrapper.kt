package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityDelegate
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType

import java.util.concurrent.TimeUnit

/**
 * Also a PaymentsAccessibilityDelegate, which lets PaymentsAccessibilityManager.create take the
 * wrapper as its delegate.
 */
internal interface PinpadManagerWrapper: PaymentsAccessibilityDelegate {
    /**
     * Blocks for at most the given timeout while opening the socket.
     */
    fun openPinpad(timeout: Long, timeUnit: TimeUnit): PinpadSocket
    fun setLedLightsVisible(visible: Boolean)
    fun availableAccessibilityModes(): List<AccessibilityModeType>
    fun availableConfigurationsForAccessibilityMode(mode: AccessibilityModeType): List<AccessibilityModeConfig>
    fun lockUi()
    fun unlockUi()
}
