/*
 * Marker type for the settings that go with an accessibility mode.
 */
package com.zalsavel.payments.android.readers.core

interface AccessibilityModeConfig
