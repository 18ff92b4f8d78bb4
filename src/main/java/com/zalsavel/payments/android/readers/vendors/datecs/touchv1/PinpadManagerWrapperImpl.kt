/*
 * Adapts a PinpadManager to PinpadManagerWrapper: speech, accessibility, LED and UI-lock calls go
 * through a lazily resolved PaymentFlowManager, while power-up and socket opening use the
 * PinpadManager directly. Integer codes from the flow manager are translated to and from
 * AccessibilityModeType and HighContrastModeType by matching when-tables in both directions.
 * openPinpad first polls turnOn until the status reports ready or the timeout passes, then wraps
 * the raw socket in a PinpadSocketImpl that closes itself when the pinpad turns off. When no flow
 * manager is returned, an inner mock reports no modes, ignores speech and accessibility calls, and
 * forwards only LED and UI-lock calls to the PinpadManager.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.Context
import com.android.pinpad.PaymentFlowManager
import com.android.pinpad.PinpadManager
import com.android.pinpad.UiLock
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.HighContrastModeType
import java.util.concurrent.TimeUnit

internal class PinpadManagerWrapperImpl(
        private val bluepadManager: PinpadManager,
        private val context: Context,
        private val areasReader: PinpadTouchAreasReader,
        private val clock: PlatformClock)
    : PinpadManagerWrapper {

    // Older firmware lacks getPaymentFlowManager(), so fall back to a mock
    private val paymentFlowManager: PaymentFlowManager by lazy {
        // A thrown NoSuchMethodError and a null return both end in the mock; the lazy delegate
        // resolves this once, on first use.
        try {
            bluepadManager.paymentFlowManager
        } catch (e: NoSuchMethodError) {
            null
        } ?: PaymentFlowManagerMock()
    }

    /**
     * Codes the table does not know are dropped, so [1, 2, 5] becomes [HighContrast, Speech].
     */
    override fun availableAccessibilityModes(): List<AccessibilityModeType> =
            paymentFlowManager.supportedAccessibilityModes.asSequence().mapNotNull { modeValue ->
                when(modeValue) {
                    1 -> AccessibilityModeType.HighContrast
                    2 -> AccessibilityModeType.Speech
                    else -> null
                }
            }.toList()


    /**
     * The mode is turned into its code and the flow manager's supported type codes are mapped
     * back; every returned config is a HighContrastModeType, whichever mode was asked for, and
     * unknown codes are dropped.
     */
    override fun availableConfigurationsForAccessibilityMode(mode: AccessibilityModeType): List<AccessibilityModeConfig> {
        return when(mode) {
                AccessibilityModeType.Speech -> 2
                AccessibilityModeType.HighContrast -> 1
                else -> return emptyList()
            }.let { modeValue -> paymentFlowManager.getSupportedAccessibilityTypesForMode(modeValue) }
                    .asSequence()
                    .mapNotNull { typeValue ->
                        when (typeValue) {
                            1 -> HighContrastModeType.HighContrastWhiteOnBlack
                            2 -> HighContrastModeType.HighContrastBlackOnYellow
                            3 -> HighContrastModeType.HighContrastBlackOnWhite
                            4 -> HighContrastModeType.HighContrastWhiteOnBlue
                            else -> null
                        }
                    }.toList()
    }

    /**
     * The mock returns the plain digits, so 1250 becomes "1250".
     */
    override fun formatNumber(number: Long): String = paymentFlowManager.formatAmountForTts(number)

    /**
     * Starts from a lock on the power button, gestures and notifications and adds one touch area
     * per Rect; an empty list still locks those three.
     */
    override fun lockUi() {
        paymentFlowManager.lockUi(areasReader.read().fold(UiLock.Builder()
                .setPowerButtonLocked(true)
                .setGesturesLocked(true)
                .setNotificationsLocked(true)) { builder, rect ->
            builder.addTouchArea(rect.left, rect.top, rect.right, rect.bottom)
        }.build())
    }

    /**
     * Returns null when the pinpad is not ready in time or openPinpad yields no socket; the socket
     * gets the factory so a power-off broadcast closes it.
     */
    override fun openPinpad(timeout: Long, unit: TimeUnit): PinpadSocket? =
            if (setPinpadReady(timeout, unit)) bluepadManager.openPinpad()?.let { rawSocket ->
                PinpadSocketImpl(rawSocket.inputStream, rawSocket.outputStream, ::createPinpadOffListener)
            } else null

    /**
     * The same id passed to silent stops this instruction.
     */
    override fun say(id: Long, message: CharSequence) {
        paymentFlowManager.playInstruction(id, message.toString())
    }

    /**
     * A null mode is sent as -1, and any config outside the four high-contrast types, null
     * included, is sent as -1 too.
     */
    override fun setAccessibilityMode(mode: AccessibilityModeType?, config: AccessibilityModeConfig?) {
        paymentFlowManager.setAccessibilityMode(mode?.getValue() ?: -1,
                config.getValue())
    }

    override fun setLedLightsVisible(visible: Boolean) {
        paymentFlowManager.setLedLightsVisibility(visible)
    }

    override fun silent(id: Long) {
        paymentFlowManager.stopPlayingInstruction(id)
    }

    /**
     * An empty builder sends none of the flags or touch areas that lockUi sets.
     */
    override fun unlockUi() {
        paymentFlowManager.lockUi(UiLock.Builder().build())
    }

    private fun createPinpadOffListener(callback: () -> Unit): PinpadOffListenerImpl =
            PinpadOffListenerImpl(context, callback)

    /**
     * For a 2-second timeout the limit is 2000 ms and each round sleeps 500 ms, so turnOn is
     * retried until status is 1 or more than 2000 ms have passed since the start.
     */
    private fun setPinpadReady(timeout: Long, unit: TimeUnit): Boolean {
        val startTime = clock.timeSinceBoot
        val timeoutInMillis = unit.toMillis(timeout)
        // The sleep is the smaller of 500 ms and the timeout, so a 200 ms timeout sleeps 200 ms
        // per round.
        val sleep = 500L.let { if (it < timeoutInMillis) it else timeoutInMillis }
        // do-while makes at least one turnOn attempt even when the timeout is zero.
        do {
            bluepadManager.turnOn()
            Thread.sleep(sleep)
            // Status 1: the pinpad is up and running
            if (bluepadManager.status == 1) return true
        } while (clock.timeSinceBoot - startTime <= timeoutInMillis)
        return false
    }

    private fun AccessibilityModeType?.getValue() = when (this) {
        null -> -1
        AccessibilityModeType.HighContrast -> 1
        AccessibilityModeType.Speech -> 2
    }

    private fun AccessibilityModeConfig?.getValue() = when (this) {
        HighContrastModeType.HighContrastWhiteOnBlue -> 4
        HighContrastModeType.HighContrastWhiteOnBlack -> 1
        HighContrastModeType.HighContrastBlackOnYellow -> 2
        HighContrastModeType.HighContrastBlackOnWhite -> 3
        else -> -1
    }

    /**
     * Stands in when the flow manager is missing: it reports empty mode lists and ignores speech,
     * language and accessibility calls.
     */
    inner class PaymentFlowManagerMock : PaymentFlowManager {
        override fun setLanguage(name: String?) {
        }

        override fun setAccessibilityMode(mode: Int, config: Int) {
        }

        /**
         * LED and UI-lock calls still reach the pinpad through the PinpadManager.
         */
        override fun setLedLightsVisibility(visible: Boolean) = bluepadManager.setLedLightsVisibility(visible)

        override fun playInstruction(id: Long, message: String?) {
        }

        override fun stopPlayingInstruction(id: Long) {
        }

        override fun getSupportedAccessibilityModes(): IntArray = intArrayOf()

        override fun getSupportedAccessibilityTypesForMode(mode: Int): IntArray = intArrayOf()

        override fun lockUi(lock: UiLock?) = bluepadManager.lockUiInTransaction(lock)

        override fun formatAmountForTts(amount: Long): String = amount.toString()

    }
}
