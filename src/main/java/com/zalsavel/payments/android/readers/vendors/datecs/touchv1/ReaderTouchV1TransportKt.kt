/*
 * Holds the transport's timeout and tag constants and a logger, exposed as an extension property
 * on the Log companion.
 */
@file:JvmName("ReaderTouchV1TransportKt")

package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.util.Log

private const val TAG_TOUCH_READER_V1_TRANSPORT_CONNECTION_TIMEOUT = "TouchReaderV1TransportConnectionTimeout"
private const val CONNECT_TIMEOUT_SEC = 30L
private const val COMMAND_TIMEOUT_SEC = 3L

/**
 * lazy builds the "Transport" child logger on first use and then reuses it.
 */
private val datecsReaderTouchV1TransportDelegate = lazy { Log.datecsReaderTouchV1["Transport"] }

internal val Log.Companion.datecsReaderTouchV1Transport by datecsReaderTouchV1TransportDelegate
