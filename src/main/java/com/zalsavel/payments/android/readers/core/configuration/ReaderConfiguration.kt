/*
 * Describes a reader's configuration and builds it either from reader software info or from stored
 * values plus a byte blob of named commands. The blob starts with a one-byte unsigned count,
 * followed by that many pairs of a modified UTF-8 name and a NamedCommand in its own serialized
 * form. This is the same layout serializeCommands writes.
 */
package com.zalsavel.payments.android.readers.core.configuration

import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.IOException

interface ReaderConfiguration {
    val timestamp: Long
    val softwareVersion: String
    val firmwareVersion: String
    val pinByPassSupport: PinByPassSupported
    val softwareUpdate: ReaderSoftwareUpdate
    val namedCommands: Map<String, NamedCommand>

    fun serializeCommands(): ByteArray

    companion object {
        fun create(
            timestamp: Long,
            readerSoftwareInfo: ReaderSoftwareInfo,
            pinByPassSupport: PinByPassSupported,
            softwareUpdate: ReaderSoftwareUpdate,
            namedCommands: Map<String, NamedCommand>
        ): ReaderConfiguration {
            // Takes only the version name and the firmware version from the software info.
            return ReaderConfigurationImpl(
                    timestamp,
                    readerSoftwareInfo.softwareVersionName,
                    readerSoftwareInfo.firmwareVersion,
                    pinByPassSupport,
                    softwareUpdate,
                    namedCommands
            )
        }

        @Throws(IOException::class)
        fun create(
            timestamp: Long,
            softwareVersion: String,
            firmwareVersion: String,
            pinByPassSupport: PinByPassSupported,
            softwareUpdate: ReaderSoftwareUpdate,
            namedCommands: ByteArray
        ): ReaderConfiguration {
            val commands = mutableMapOf<String, NamedCommand>()
            // An empty or truncated blob makes DataInputStream throw EOFException, an IOException
            // that propagates to the caller; a name repeated in the blob keeps its last command.
            DataInputStream(ByteArrayInputStream(namedCommands)).use { stream ->
                val count = stream.readByte().toInt() and 0xFF
                for (i in 0 until count) {
                    val commandName = stream.readUTF()
                    val namedCommand = NamedCommand.deserialize(stream)
                    commands[commandName] = namedCommand
                }
            }
            return ReaderConfigurationImpl(
                    timestamp,
                    softwareVersion,
                    firmwareVersion,
                    pinByPassSupport,
                    softwareUpdate,
                    commands
            )
        }
    }
}
