/*
 * Lists the models that pairing supports. Declares the function types the manager uses to hand
 * factories to its collaborators.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.readers.core.ReaderModel

internal val PAIRING_SUPPORTED_MODELS = arrayOf(ReaderModel.DatecsV2, ReaderModel.DatecsV1)

/**
 * Matches PairingManagerImpl.createReaderBonder.
 */
typealias ReaderBonderProvider = (ReaderModel, Device) -> ReaderBonder

internal typealias ReaderScannerProvider = (ReaderModel) -> ReaderScanner

internal typealias ReaderModelPickerProvider = () -> ReaderModelPicker

internal typealias ReaderInfoLoaderProvider = () -> ReadersInfoLoader
