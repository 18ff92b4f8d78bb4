/*
 * One timestamped scan outcome: either a device event or a scan failure.
 */
package com.zalsavel.payments.android.bluetooth.ble

import com.zalsavel.payments.android.bluetooth.ScanEvent

internal data class BleScanEvent(val timestamp: Long, val event: ScanEvent? = null, val exception: Exception? = null)
