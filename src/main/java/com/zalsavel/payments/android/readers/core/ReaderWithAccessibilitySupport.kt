package com.zalsavel.payments.android.readers.core

/**
 * Accessibility modes that reader supports.
 */
public interface ReaderWithAccessibilitySupport {
    /**
     * A function, so the mode list is produced on each call.
     */
    public val modes: () -> List<AccessibilityModeType>
}
