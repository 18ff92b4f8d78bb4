/*
 * Holds a response as received. Decrypting works on a copy, so this container's buffer stays
 * encrypted and can be decrypted again.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.storage.ChannelEncryption

internal class EncryptedResponseContainerImpl(
    buffer: ByteArray,
    offset: Int = 0,
    bufferSize: Int = buffer.size - offset
) : ResponseContainerBase(buffer, offset, bufferSize), EncryptedResponseContainer {

    override fun decrypt(encryption: ChannelEncryption): DecryptedResponseContainer {
        // At least the six-byte header must be present, otherwise this throws.
        return if (6 <= bufferSize) {
            val data = buffer.clone()
            // The clone is decrypted in place: size bytes starting right after the header. The
            // copied offset keeps the new container's layout the same as this one's.
            encryption.decrypt(data, 6 + offset, size, data, 6 + offset)
            DecryptedResponseContainerImpl(data, offset, bufferSize)
        } else {
            throw IllegalStateException("Buffer is smaller than container header size")
        }
    }
}
