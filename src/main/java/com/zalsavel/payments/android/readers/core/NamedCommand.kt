/*
 * Defines a named group of parametrised commands with an optional context string, plus factories
 * that create one or read it back from a stream.
 */
package com.zalsavel.payments.android.readers.core

import java.io.DataInputStream
import java.io.DataOutputStream

interface NamedCommand {
    val commands: List<ParametrisedCommand>
    val context: String?
    fun serialize(out: DataOutputStream)

    companion object {
        fun create(commands: List<ParametrisedCommand>, context: String? = null): NamedCommand = NamedCommandImpl(commands, context)
        fun deserialize(input: DataInputStream): NamedCommand = NamedCommandImpl.deserialize(input)
    }
}
