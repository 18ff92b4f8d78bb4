/*
 * Describes a byte command as an ordered list of fixed hex blocks and named placeholder fields,
 * and fills the placeholders with values to produce the final bytes. A command comes from parse,
 * which reads either a JSON object or a plain hex string, or from deserialize, which reads a
 * stream written by serialize. Callers then take builder(), set a value for each placeholder name
 * with param, and call build. build copies the hex blocks and encodes each value into its own
 * field, in block order.
 */
package com.zalsavel.payments.android.readers.core

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import org.json.JSONObject

/**
 * Instances come only from the companion's parse and deserialize, so the block list is always one
 * that those methods built.
 */
class ParametrisedCommandImpl private constructor(
    private val blocks: List<CommandBlock>,
    override val hasChecksum: Boolean
) : ParametrisedCommand {

    /**
     * Total output length in bytes, summed once at construction. build allocates exactly this
     * much, and each block moves the offset by its own length, so the fields sit end to end.
     */
    private val size = blocks
        .map {
            when (it) {
                is HexCommandBlock -> it.data.size
                is PlaceholderCommandBlock -> it.size
                else -> throw AssertionError("Unsupported command block ${it::class.java.simpleName}")
            }
        }
        .sum()

    override fun builder(): ParametrisedCommand.Builder {
        return Builder(hasChecksum)
    }

    /**
     * Layout is the checksum flag, the block count as one byte, then for each block a tag byte
     * followed by its body. deserialize reads the same fields in the same order, so any change
     * here must be mirrored there.
     */
    override fun serialize(out: DataOutputStream) {
        out.writeBoolean(hasChecksum)
        out.writeByte(blocks.size)

        blocks.forEach { block ->
            when (block) {
                is HexCommandBlock -> {
                    out.writeByte(1)
                    // Tag 1: the length is written as a 16-bit short, which deserialize reads back
                    // as unsigned.
                    out.writeShort(block.data.size)
                    out.write(block.data)
                }
                is PlaceholderCommandBlock -> {
                    // Tag 2: the placeholder name in modified UTF-8, then its byte size as a
                    // 4-byte int.
                    out.writeByte(2)
                    out.writeUTF(block.name)
                    out.writeInt(block.size)
                }
                else -> throw AssertionError("Unsupported command block ${block::class.java.simpleName}")
            }
        }
    }

    interface CommandBlock

    class HexCommandBlock(val data: ByteArray) : CommandBlock

    class PlaceholderCommandBlock(val name: String, val size: Int) : CommandBlock

    /**
     * Inner class, so it reads the outer command's blocks and size. A builder holds one set of
     * values, and build can be called again after those values change.
     */
    inner class Builder(override val hasChecksum: Boolean) : ParametrisedCommand.Builder {

        /**
         * Values by placeholder name. Setting a name again replaces the earlier value, and build
         * ignores names that no placeholder uses.
         */
        private val params = mutableMapOf<String, Any>()

        override fun param(name: String, value: Byte): Builder {
            params[name] = value
            return this
        }

        override fun param(name: String, value: Int): Builder {
            params[name] = value
            return this
        }

        override fun param(name: String, value: Long): Builder {
            params[name] = value
            return this
        }

        override fun param(name: String, value: NumericSequence): Builder {
            params[name] = value
            return this
        }

        override fun build(): ByteArray {
            // The array starts zeroed, so any field bytes that an encoder leaves untouched stay
            // zero.
            return ByteArray(size).also { output ->
                var offset = 0

                for (block in blocks) {
                    when (block) {
                        is HexCommandBlock -> {
                            System.arraycopy(block.data, 0, output, offset, block.data.size)
                            offset += block.data.size
                        }
                        is PlaceholderCommandBlock -> {
                            encodeParameter(block.name, output, offset, block.size)
                            offset += block.size
                        }
                        else -> throw AssertionError("Unsupported command block ${block::class.java.simpleName}")
                    }
                }
            }
        }

        private fun encodeParameter(name: String, dest: ByteArray, offset: Int, size: Int) {
            // Every placeholder needs a value before build. A missing one aborts the whole build
            // with IOException.
            val value = params[name] ?: throw IOException("Value for $name parameter was not assigned")
            when (value) {
                is Byte -> encodeParameterValue(value, dest, offset)
                is Int -> encodeParameterValue(value, dest, offset, size)
                is Long -> encodeParameterValue(value, dest, offset, size)
                is NumericSequence -> value.encode(dest, offset, size)
                else -> throw AssertionError("Unsupported type ${value::class.java.simpleName} for parameter value")
            }
        }

        /**
         * Writes only the first byte of the field; the rest of the field keeps its zeros.
         */
        private fun encodeParameterValue(value: Byte, dest: ByteArray, offset: Int) {
            dest[offset] = value
        }

        // Big-endian, written backwards from the end of the field; stops at the field start
        private fun encodeParameterValue(value: Int, dest: ByteArray, offset: Int, size: Int) {
            // At most four bytes are written. With value 0x1234 and size 3 the field becomes 00 12
            // 34. With size 2 only 12 34 is written and the high bytes are dropped. With size 6
            // the two leading bytes stay zero.
            var cur = value
            var index = offset + size - 1
            repeat(4) {
                if (index < offset) {
                    return
                }

                dest[index] = (cur and 0xFF).toByte()
                cur = cur shr 8
                index--
            }
        }

        private fun encodeParameterValue(value: Long, dest: ByteArray, offset: Int, size: Int) {
            // Same scheme as the Int version, but up to eight bytes come from the value.
            var cur = value
            var index = offset + size - 1
            repeat(8) {
                if (index < offset) {
                    return
                }

                dest[index] = (cur and 0xFF).toByte()
                cur = cur shr 8
                index--
            }
        }

    }

    companion object {

        /**
         * Reads exactly what serialize wrote. The count and the tag are read as unsigned bytes,
         * and an unknown tag stops reading with IOException.
         */
        fun deserialize(input: DataInputStream): ParametrisedCommandImpl {
            val hasChecksum = input.readBoolean()
            val nBlocks = input.readByte().toInt() and 0xFF

            return mutableListOf<CommandBlock>().also { blocks ->
                repeat(nBlocks) {
                    val blockType = input.readByte().toInt() and 0xFF

                    blocks.add(
                        when (blockType) {
                            1 -> {
                                // The length is masked to 0..65535, then readFully fills the array
                                // or fails at end of stream.
                                HexCommandBlock(ByteArray(input.readShort().toInt() and 0xFFFF).also { input.readFully(it) })
                            }
                            2 -> {
                                PlaceholderCommandBlock(input.readUTF(), input.readInt())
                            }
                            else -> throw IOException("Unsupported command tag $blockType")
                        }
                    )
                }
            }.let {
                ParametrisedCommandImpl(it, hasChecksum)
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun parse(command: JSONObject): ParametrisedCommand {
            // HEX must be present and not JSON null; the other fields are optional.
            if (!command.has("HEX") || command.isNull("HEX")) {
                throw IOException("Mandatory field HEX does not exist in the command block")
            }

            val hasChecksum = command.optBoolean("HAS_CHECKSUM", false)

            return mutableListOf<CommandBlock>().also { blocks ->
                val hex = command.getString("HEX")
                val parameters = command.optJSONObject("PARAMETERS")

                // Scans HEX once: text outside brackets becomes hex blocks, and each [name]
                // becomes a placeholder, with start marking where the current hex run or name
                // began. For "00A4[P1]FF" with P1 FIXED_LENGTH 4, this yields a hex block from
                // "00A4", a 2-byte P1 placeholder and a hex block from "FF".
                var index = 0
                var start = 0
                // 0: reading hex bytes, 1: reading a [placeholder] name
                var state = 0

                while (index < hex.length) {
                    when (state) {
                        0 -> {
                            if (hex[index] == '[') {
                                if (start < index) {
                                    HexCommandBlock(parseByteArrayString(hex, start, index - start)).let {
                                        blocks.add(it)
                                    }
                                }

                                start = index + 1
                                state = 1
                            }
                        }
                        1 -> {
                            if (hex[index] == ']') {
                                // An empty name, as in "[]", is rejected.
                                if (start >= index) {
                                    throw IOException("Syntax error in parametrized command")
                                }

                                val name = hex.substring(start, index)
                                // FIXED_LENGTH is halved to get the field's byte size. A value of
                                // 4 gives 2 bytes, an odd 5 also gives 2, and a name with no entry
                                // gives 0.
                                val fixedLen = parameters?.optJSONObject(name)?.optInt("FIXED_LENGTH") ?: 0

                                blocks.add(PlaceholderCommandBlock(name, fixedLen / 2))
                                start = index + 1
                                state = 0
                            }
                        }
                    }

                    index++
                }

                // Adds the hex run after the last bracket. This happens only in state 0, so text
                // after an unclosed "[" adds no block.
                if (state == 0 && start < index) {
                    HexCommandBlock(parseByteArrayString(hex, start, index - start)).let {
                        blocks.add(it)
                    }
                }
            }.let {
                ParametrisedCommandImpl(it, hasChecksum)
            }
        }

        @JvmStatic
        fun parse(hex: String, hasChecksum: Boolean): ParametrisedCommandImpl {
            // There are no placeholders, so build on this command returns just the parsed bytes
            // and needs no param calls.
            return listOf(HexCommandBlock(parseByteArrayString(hex))).let {
                ParametrisedCommandImpl(it, hasChecksum)
            }
        }

    }

}
