/*
 * Stands for having no accessibility mode settings.
 */
package com.zalsavel.payments.android.readers.core

object NoAccessibilityModeConfig : AccessibilityModeConfig
