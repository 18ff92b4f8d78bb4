/*
 * Writes and reads a command group in a binary layout. The layout is an unsigned 16-bit command
 * count, then each command's own serialized form, then the context. Context is a length byte
 * followed by its bytes, with 0xFF alone meaning null. deserialize must read fields in the same
 * order serialize writes them.
 */
package com.zalsavel.payments.android.readers.core

import java.io.DataInputStream
import java.io.DataOutputStream

internal class NamedCommandImpl(
        override val commands: List<ParametrisedCommand>,
        override val context: String?
) : NamedCommand {
    override fun serialize(out: DataOutputStream) {
        out.writeShort(commands.size)
        commands.forEach { it.serialize(out) }
        if (context == null) {
            // 0xFF stands in for a missing context.
            out.writeByte(0xFF)
        } else {
            val bytes = context.toByteArray()
            out.writeByte(bytes.size)
            out.write(bytes)
        }
    }

    companion object {
        @JvmStatic
        fun deserialize(input: DataInputStream): NamedCommandImpl {
            ArrayList<ParametrisedCommand>().let {
                // Masking with 0xFFFF reads the count as unsigned, so 0x8000 gives 32768 rather
                // than a negative number.
                var numberOfCmds = input.readShort().toInt() and 0xFFFF
                while (--numberOfCmds >= 0) it.add(ParametrisedCommand.deserialize(input))
                val contextLen = input.readByte().toInt() and 0xFF
                // Any length byte other than 0xFF reads that many bytes as the context, so a
                // length of 0 gives an empty string.
                val context = if (contextLen != 0xFF) ByteArray(contextLen).apply { input.readFully(this) }.let { String(it) } else null
                return NamedCommandImpl(it, context)
            }
        }
    }
}
