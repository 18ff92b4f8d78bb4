package com.zalsavel.payments.android.payment.accessibility

import com.zalsavel.payments.android.payment.AccessibilityMode
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.HighContrastModeType

class TransactionAccessibilityFactoryImpl(
    private val accessibilityServicesProxy: AccessibilityServicesProxy,
    private val accessibilityConfigurator: (AccessibilityModeType) -> List<AccessibilityModeConfig>
) : TransactionAccessibilityFactory {

    /**
     * The result depends on the services available at the moment of the call.
     */
    override fun initialAccessibilityConfig(): AccessibilityMode {
        val availableModes = accessibilityServicesProxy.availableInitialAccessibilityModes()
        if (availableModes.isEmpty())
            return AccessibilityMode.NotRequested

        // Speech wins whenever it is offered; otherwise the first mode the proxy listed is used.
        // For example, [HighContrast, Speech] yields Speech.
        val mode = when {
            availableModes.contains(AccessibilityModeType.Speech) -> AccessibilityModeType.Speech
            else -> availableModes.firstOrNull() ?: return AccessibilityMode.NotRequested
        }

        // Only configs that are HighContrastModeType instances are kept, and the first one is
        // used. Speech is wrapped as SpeechMode and any other mode as HighContrast. If the
        // configurator returns no such config, the result is NotRequested even though a mode was
        // available.
        return accessibilityConfigurator(mode)
            .filterIsInstance<HighContrastModeType>()
            .firstOrNull()
            ?.let {
                if (mode == AccessibilityModeType.Speech)
                    AccessibilityMode.SpeechMode(it)
                else
                    AccessibilityMode.HighContrast(it)
            } ?: AccessibilityMode.NotRequested
    }
}
