/*
 * Top-level logger, command timeout in seconds and serial-port UUID for the first-generation
 * reader transport.
 */
@file:JvmName("ReaderV1TransportKt")

package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log
import java.util.UUID

internal val Log.Companion.datecsReaderV1Transport: Log by lazy { Log.datecsReaderV1.get("Transport") }
private val COMMAND_TIMEOUT_SEC = 3L
internal val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
