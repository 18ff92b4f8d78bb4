package com.zalsavel.payments.android.readers.core

/**
 * Every field is nullable, so callers must handle any reader detail being unknown.
 */
data class CardReaderInfo(
    val model: ReaderModel?,
    val name: String?,
    val color: ReaderColor?,
    val serial: String?,
    val capabilities: ReaderCapabilities?,
    val software: ReaderSoftwareInfo?
)
