/*
 * Parses a decrypted response. After the six-byte header it reads a two-byte sequence, a four-byte
 * session and a two-byte payload length. It checks a SHA-256 digest stored just before the final
 * byte and exposes the payload as a CroneCommand.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.core.toHexString
import java.security.MessageDigest

/**
 * One SHA-256 digest per thread.
 */
private val sha256 = ThreadLocal<MessageDigest>()

internal class DecryptedResponseContainerImpl(
    buffer: ByteArray,
    offset: Int = 0,
    bufferSize: Int = buffer.size - offset
) : ResponseContainerBase(buffer, offset, bufferSize), DecryptedResponseContainer {

    // These fields are read only when the buffer is longer than the header plus these 8 bytes.
    // Otherwise sequence and session are -1 and size is 0.
    override val sequence: Int = if (6 + 8 < bufferSize) {
        (buffer[6 + offset].toPositiveInt() shl 8) or buffer[6 + 1 + offset].toPositiveInt()
    } else {
        -1
    }

    // The session is big-endian, so bytes 00 00 01 02 give 258.
    override val session: Int = if (6 + 8 < bufferSize) {
        (buffer[6 + 2 + offset].toPositiveInt() shl 24) or
                (buffer[6 + 3 + offset].toPositiveInt() shl 16) or
                (buffer[6 + 4 + offset].toPositiveInt() shl 8) or
                buffer[6 + 5 + offset].toPositiveInt()
    } else {
        -1
    }

    override val size: Int =
            if (6 + 8 < bufferSize) (buffer[6 + 6 + offset].toPositiveInt() shl 8) or buffer[6 + 7 + offset].toPositiveInt() else 0

    // Computed lazily on first access. The hash covers everything from offset up to the 32 digest
    // bytes, which sit right before the last byte. A zero size, including a too-short buffer,
    // fails without hashing.
    override val isValid: Boolean by lazy {
        if (0 == size) {
            false
        } else {
            digest().apply { update(buffer, offset, bufferSize - 1 - 32) }
                    .digest()
                    .withIndex()
                    .all { (index, value) -> buffer[offset + bufferSize - 1 - 32 + index] == value }
        }
    }

    // Creates the digest the first time a thread asks. digest() resets it after each use, so the
    // reused instance starts empty.
    private fun digest(): MessageDigest {
        var digest = sha256.get()
        if (null == digest) {
            digest = MessageDigest.getInstance("SHA-256")
            sha256.set(digest)
        }

        return digest
    }

    override fun toCommand(): CroneCommand {
        if (0 == size) {
            throw IllegalStateException("Payload is empty. Always check if container is valid before calling this method")
        }

        // The payload starts after the 6-byte header and the 8 bytes of sequence, session and
        // length.
        return CroneCommand.wrap(buffer, offset + 6 + 8, size).fixReaderResponse()
    }

    override fun toString() = "DecryptedResponseContainer(0x${buffer.toHexString(offset, bufferSize)})"
}
