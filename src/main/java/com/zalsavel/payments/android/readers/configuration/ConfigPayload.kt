/*
 * Holds a parsed configuration response: a flat command list, named command blocks keyed by name,
 * protocol state, optional conversation context, update status and PIN bypass support.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate

internal class ConfigPayload(
    val commands: List<ParametrisedCommand>,
    val namedCommands: Map<String, NamedCommand>,
    val state: String,
    val context: String?,
    val softwareUpdate: ReaderSoftwareUpdate,
    val pinByPassSupport: PinByPassSupported
)
