package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityDelegate
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType

import java.util.concurrent.TimeUnit

/**
 * Abstraction over the pinpad hardware, covering power-up, the data socket, UI locking, LEDs and
 * accessibility. Also a PaymentsAccessibilityDelegate (speech, accessibility mode, number
 * formatting), which lets PaymentsAccessibilityManager.create take the wrapper as its delegate.
 */
internal interface PinpadManagerWrapper: PaymentsAccessibilityDelegate {
    /**
     * Blocks for at most the given timeout while powering the pinpad and opening the socket.
     * Returns null on failure.
     */
    fun openPinpad(timeout: Long, timeUnit: TimeUnit): PinpadSocket?
    fun setLedLightsVisible(visible: Boolean)
    fun availableAccessibilityModes(): List<AccessibilityModeType>
    fun availableConfigurationsForAccessibilityMode(mode: AccessibilityModeType): List<AccessibilityModeConfig>
    fun lockUi()
    fun unlockUi()
}

private const val PINPAD_INTERVAL_MS = 500L

internal const val METADATA_KEY_NAME = "com.zalsavel.payments.sdk.touch_areas"
