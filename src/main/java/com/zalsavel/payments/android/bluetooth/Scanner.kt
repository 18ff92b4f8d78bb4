package com.zalsavel.payments.android.bluetooth

import com.zalsavel.android.commons.util.Log

/**
 * Adds a lazily created "Scanner" child of the bluetooth log.
 */
internal val Log.Companion.bluetoothScanner: Log by lazy { Log.bluetooth.get("Scanner") }
