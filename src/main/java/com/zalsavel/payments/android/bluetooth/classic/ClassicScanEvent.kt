/*
 * Holds either a scan event or an exception; both default to null.
 */
package com.zalsavel.payments.android.bluetooth.classic

import com.zalsavel.payments.android.bluetooth.ScanEvent

data class ClassicScanEvent constructor(val event: ScanEvent? = null, val exception: Exception? = null)
