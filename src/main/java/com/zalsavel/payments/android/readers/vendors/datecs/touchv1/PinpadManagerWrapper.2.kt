package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import java.util.concurrent.TimeUnit

/**
 * Abstraction over the pinpad hardware, covering power-up, the data socket, UI locking, LEDs and
 * accessibility.
 */
internal interface PinpadManagerWrapper {

    fun availableAccessibilityModes(): List<AccessibilityModeType>

    fun availableConfigurationsForAccessibilityMode(mode: AccessibilityModeType): List<AccessibilityModeConfig>

    fun formatNumber(number: Long): String

    fun lockUi()

    /**
     * Blocks for up to the timeout while powering the pinpad. Returns null on failure.
     */
    fun openPinpad(timeout: Long, unit: TimeUnit): PinpadSocket?

    fun say(id: Long, message: CharSequence)

    fun setAccessibilityMode(mode: AccessibilityModeType?, config: AccessibilityModeConfig?)

    fun setLedLightsVisible(visible: Boolean)

    fun silent(id: Long)

    fun unlockUi()

}

private const val PINPAD_INTERVAL_MS = 500L

internal const val METADATA_KEY_NAME = "com.zalsavel.payments.sdk.touch_areas"
