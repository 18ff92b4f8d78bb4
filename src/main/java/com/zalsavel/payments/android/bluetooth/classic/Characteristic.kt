/*
 * Private tuning constants and connection-state codes for classic Bluetooth, plus a
 * "ClassicCharacteristic" logger exposed as an extension on Log's companion.
 */
package com.zalsavel.payments.android.bluetooth.classic

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.bluetooth

private const val SCANNER_AWAIT_TIMEOUT_SEC = 1L
private const val BUFFER_SIZE = 64
private const val LINK_DOWN_AWAIT_TIME_SEC = 10L

private const val CONNECTION_STATE_CONNECTING = 0
private const val CONNECTION_STATE_CONNECTED = 1
private const val CONNECTION_STATE_CLOSED = 2

/**
 * The lazy delegate creates the child logger on first access only.
 */
private val bluetoothClassicCharacteristicDelegate =
    lazy { Log.bluetooth.get("ClassicCharacteristic") }

internal val Log.Companion.bluetoothClassicCharacteristic: Log by bluetoothClassicCharacteristicDelegate
