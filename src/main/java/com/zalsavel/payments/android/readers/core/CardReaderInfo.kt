package com.zalsavel.payments.android.readers.core

/**
 * What is known of a reader: model, colour, capabilities and software are always known once the
 * reader has reported; name and serial may be unknown.
 */
data class CardReaderInfo(
    val model: ReaderModel,
    val name: String?,
    val color: ReaderColor,
    val serial: String?,
    val capabilities: ReaderCapabilities,
    val software: ReaderSoftwareInfo
)
