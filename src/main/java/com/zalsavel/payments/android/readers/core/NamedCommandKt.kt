/*
 * Turns hex text into bytes and declares constants for the command parser. parseByteArrayString
 * reads length characters starting at offset, taking them in pairs, with high nibble first. An odd
 * length, or any character that is not 0-9, A-F or a-f, raises IOException.
 */
package com.zalsavel.payments.android.readers.core

import java.io.IOException

@Throws(IOException::class)
internal fun parseByteArrayString(value: String, offset: Int = 0, length: Int = value.length): ByteArray {
    if (length % 2 != 0) throw IOException("Wrong amount of chars in command [$value]")
    try {
        // Example: "0A1f" at offset 0 with length 4 reads pairs at 0 and 2, giving 0*16+10 = 0x0A
        // and 1*16+15 = 0x1F.
        return (0..(length / 2 - 1))
            .map { offset + it * 2 }
            .map { value[it].toNumber() * 0x10 + value[it + 1].toNumber() }
            .map { it.toByte() }
            .toByteArray()
    } catch (e: NumberFormatException) {
        // The digit error is wrapped so callers only have to handle IOException.
        throw IOException("Command [$value] contains invalid character", e)
    }
}

private inline fun Char.toNumber(): Int = when (this) {
    in '0'..'9' -> this - '0'
    in 'A'..'F' -> this - 'A' + 10
    in 'a'..'f' -> this - 'a' + 10
    else -> throw NumberFormatException("Character $this is not a HEX digit")
}

private const val COMMAND_PARAMETERS = "PARAMETERS"
private const val COMMAND_HEX = "HEX"
private const val COMMAND_PARAM_LENGTH = "FIXED_LENGTH"
private const val COMMAND_HAS_CHECKSUM = "HAS_CHECKSUM"

private const val COMMAND_BLOCK_TAG_HEX = 0x01
private const val COMMAND_BLOCK_TAG_PARAMETER = 0x02

private const val COMMAND_PARSER_STATE_BYTE = 0
private const val COMMAND_PARSER_STATE_PARAMETER = 1
