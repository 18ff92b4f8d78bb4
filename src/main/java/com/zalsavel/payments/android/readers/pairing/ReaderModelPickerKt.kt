/*
 * Exposes a shared, lazily created ReaderModelPicker logger as an extension on Log's companion.
 */
@file:JvmName("ReaderModelPickerKt")

package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.util.Log

private val readerModelPickerDelegate = lazy { Log.get("ReaderModelPicker") }

internal val Log.Companion.readerModelPicker
    get() = readerModelPickerDelegate.value
