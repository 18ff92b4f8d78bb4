/*
 * Reports which accessibility modes a payment may start in by checking the system accessibility
 * manager. The supplied mode list is returned only when accessibility is on and at least one
 * service is running; otherwise the result is empty.
 */
package com.zalsavel.payments.android.payment.accessibility

import android.content.Context
import android.view.accessibility.AccessibilityManager
import com.zalsavel.payments.android.readers.core.AccessibilityModeType

internal class AccessibilityServicesProxyImpl(
    private val context: Context,
    private val modes: () -> List<AccessibilityModeType>
) :
    AccessibilityServicesProxy {
    private fun areAccessibilityServicesEnabled(): Boolean {
        val accessibilityManager =
            context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // -1 sets every bit of the feedback-type mask, so enabled services of any feedback type
        // are listed.
        val services = accessibilityManager.getEnabledAccessibilityServiceList(
            -1
        )
        // Both must hold: accessibility switched on with no running service counts as disabled.
        return accessibilityManager.isEnabled && !services.isEmpty()
    }

    /**
     * Re-checks the system on each call, so the answer tracks services being turned on or off
     * between payments.
     */
    override fun availableInitialAccessibilityModes(): List<AccessibilityModeType> =
        if (areAccessibilityServicesEnabled()) {
            modes()
        } else {
            emptyList()
        }
}
