/*
 * Chooses the accessibility mode a new transaction starts with. The factory joins the services
 * proxy, which reports the available modes, to a configurator that lists the configs for a chosen
 * mode.
 */
package com.zalsavel.payments.android.payment.accessibility

import com.zalsavel.payments.android.payment.AccessibilityMode
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType

interface TransactionAccessibilityFactory {
    fun initialAccessibilityConfig(): AccessibilityMode

    companion object {
        fun create(
            accessibilityServicesProxy: AccessibilityServicesProxy,
            accessibilityConfigurator: (AccessibilityModeType) -> List<AccessibilityModeConfig>
        ): TransactionAccessibilityFactory = TransactionAccessibilityFactoryImpl(
            accessibilityServicesProxy,
            accessibilityConfigurator
        )
    }
}
