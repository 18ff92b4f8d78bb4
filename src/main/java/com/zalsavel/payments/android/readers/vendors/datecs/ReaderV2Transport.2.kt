package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log
import java.util.UUID

/**
 * Upper bound in seconds for waiting on a reply to one command.
 */
private const val COMMAND_TIMEOUT_SEC = 10L

/**
 * Power characteristic values: 0x30 is off and 0x31 is on, written as single bytes.
 */
private const val POWER_STATE_OFF = 0x30.toByte()
private const val POWER_STATE_ON = 0x31.toByte()

val Log.Companion.DatecsReaderV2Transport by lazy { Log.DatecsReaderV2.get("Transport") }

/**
 * Main service UUID built from its most and least significant 64-bit halves.
 */
val DATECS_V2_MAIN_SERVICE_UUID = UUID(5009019170844404319L, 3045458486284692145L)
private val DATECS_V2_CHARACTERISTIC_PW = UUID.fromString("5aaa36f3-663e-55dd-fe3b-eea441abf1ae")
private val DATECS_V2_CHARACTERISTIC_RX = UUID.fromString("1fc1aa53-c454-cc24-2a76-e654afec4d9e")
private val DATECS_V2_CHARACTERISTIC_TX = UUID.fromString("c20de3bd-f3ef-40aa-314e-fab34daba1d4")
private val DATECS_V2_CHARACTERISTIC_CN = UUID.fromString("5e5314e2-2f7d-e430-550a-ff025e54feae")
