package com.zalsavel.payments.android.readers.core

/**
 * What is known of a reader once it has reported: model, name, colour, serial, capabilities and
 * software.
 */
data class CardReaderInfo(
    val model: ReaderModel,
    val name: String,
    val color: ReaderColor,
    val serial: String,
    val capabilities: ReaderCapabilities,
    val software: ReaderSoftwareInfo
)
