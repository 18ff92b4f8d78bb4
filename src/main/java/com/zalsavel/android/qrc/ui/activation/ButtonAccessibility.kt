/*
 * Configures an accessibility delegate builder so a view is announced as a clickable Button, as a
 * reusable stateless function object.
 */
package com.zalsavel.android.qrc.ui.activation

import android.widget.Button
import com.zalsavel.android.commons.accessibility.AccessibilityDelegateBuilder

private object ButtonAccessibility : (AccessibilityDelegateBuilder) -> Unit {
    override fun invoke(builder: AccessibilityDelegateBuilder) {
        builder.className(Button::class.java.name)
        builder.isClickable(true)
    }
}
