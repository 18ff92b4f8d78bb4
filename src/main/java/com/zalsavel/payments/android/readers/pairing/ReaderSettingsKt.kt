/*
 * Defines the lazily created logger used by reader settings code.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.util.Log

/**
 * An extension on `Log.Companion`, read as `Log.readerSettings`; it is created on first access.
 */
internal val Log.Companion.readerSettings by lazy { Log.get("ReaderSettings") }
