/*
 * Holds reader configuration values and writes its named commands back into the blob layout that
 * ReaderConfiguration.create parses.
 */
package com.zalsavel.payments.android.readers.core.configuration

import com.zalsavel.payments.android.readers.core.NamedCommand
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

class ReaderConfigurationImpl(
    override val timestamp: Long,
    override val softwareVersion: String,
    override val firmwareVersion: String,
    override val pinByPassSupport: PinByPassSupported,
    override val softwareUpdate: ReaderSoftwareUpdate,
    override val namedCommands: Map<String, NamedCommand>
): ReaderConfiguration
{
    override fun serializeCommands(): ByteArray {
        val outputStream = ByteArrayOutputStream()
        val commandStream = DataOutputStream(outputStream)
        // writeByte keeps only the low eight bits of the size, which the parser reads back as an
        // unsigned count.
        commandStream.writeByte(namedCommands.size)
        for ((commandName, namedCommand) in namedCommands) {
            commandStream.writeUTF(commandName)
            namedCommand.serialize(commandStream)
        }
        // DataOutputStream writes straight through to the byte array stream, so the bytes are
        // complete without a flush.
        return outputStream.toByteArray()
    }
}
