/*
 * Declares the source of accessibility modes a payment may start in, with a factory that builds
 * the Android-backed implementation from a context and a mode supplier.
 */
package com.zalsavel.payments.android.payment.accessibility

import android.content.Context
import com.zalsavel.payments.android.readers.core.AccessibilityModeType

interface AccessibilityServicesProxy {
    fun availableInitialAccessibilityModes(): List<AccessibilityModeType>

    companion object {
        // The modes lambda is not called here; the implementation calls it on each query.
        fun create(
            context: Context,
            modes: () -> List<AccessibilityModeType>
        ): AccessibilityServicesProxy = AccessibilityServicesProxyImpl(context, modes)
    }
}
