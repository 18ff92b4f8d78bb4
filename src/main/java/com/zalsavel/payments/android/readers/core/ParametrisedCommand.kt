/*
 * Defines a reader command template that is parsed from hex or JSON and can be serialized.
 * builder() fills in the named parameters and then builds the final bytes.
 */
package com.zalsavel.payments.android.readers.core

import java.io.DataInputStream
import java.io.DataOutputStream
import org.json.JSONObject

interface ParametrisedCommand {
    val hasChecksum: Boolean
    fun serialize(out: DataOutputStream)
    fun builder(): Builder

    /**
     * Each param call sets a named value, and build() then produces the command bytes.
     */
    interface Builder {
        fun param(name: String, value: Byte): Builder
        fun param(name: String, value: Int): Builder
        fun param(name: String, value: Long): Builder
        fun param(name: String, value: NumericSequence): Builder
        val hasChecksum: Boolean
        fun build(): ByteArray
    }

    companion object {
        /**
         * Checksum defaults to on when parsing from hex.
         */
        fun parse(hex: String, hasChecksum: Boolean = true): ParametrisedCommand = ParametrisedCommandImpl.parse(hex, hasChecksum)
        fun parse(command: JSONObject): ParametrisedCommand = ParametrisedCommandImpl.parse(command)
        fun deserialize(input: DataInputStream): ParametrisedCommand = ParametrisedCommandImpl.deserialize(input)
    }
}
