/*
 * Builds outgoing frames. Each frame has a six-byte header (the 0x11 marker, a descriptor byte,
 * two zero bytes and a big-endian body length), then the body, then one checksum byte over
 * everything before it. The plain wrap uses the payload itself as the body. The encrypted wrap
 * first writes an inner header with sequence, session and payload length, fills the padding with
 * random bytes and adds a SHA-256 digest. It then encrypts that body with the channel key and
 * computes the checksum last. Both wraps return a RequestContainerImpl that holds the finished
 * array.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.readers.calculateXorChecksum
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import java.security.MessageDigest
import java.security.SecureRandom

interface RequestContainer {
    fun write(writer: CharacteristicValueWriter)

    companion object {
        private val sha256 = ThreadLocal<MessageDigest>()
        private val random = SecureRandom()

        // Keeps one SHA-256 instance per thread, created on first use. A MessageDigest holds state
        // between update and digest, so one instance cannot be shared across threads. digest()
        // resets it after each frame, so the instance can be reused.
        private fun digest(): MessageDigest = sha256.get() ?: MessageDigest.getInstance("SHA-256")
            .also { sha256.set(it) }

        // Plain frame: descriptor 0 and zero status bytes. For example, a 3-byte payload gives a
        // 10-byte array with length bytes 00 03, the payload at 6–8 and the checksum at 9. Only
        // lengths up to 65535 fit the two length bytes.
        fun wrap(
            data: ByteArray,
            offset: Int = 0,
            size: Int = data.size
        ): RequestContainer =
            ByteArray(size + 6 + 1).apply {
                set(0, 0x11)
                set(1, 0)
                set(4, (size shr 8 and 0xff).toByte())
                set(5, (size and 0xff).toByte())
                System.arraycopy(data, offset, this, 6, size)
                set(lastIndex, calculateXorChecksum(0, lastIndex))
            }.let { RequestContainerImpl(it) }

        fun wrap(
            encryption: ChannelEncryption,
            session: Int,
            sequence: Int,
            data: ByteArray,
            offset: Int = 0,
            size: Int = data.size
        ): RequestContainer {
            // 14 bytes header
            val length = size + 8 + 32
            // Rounds up to the next multiple of keySize and always adds at least one byte. With
            // keySize 16, a 10-byte payload gives length 50 and encryptedSize 64, while a length
            // of 64 would give 80.
            val encryptedSize = length + (encryption.keySize - length % encryption.keySize)

            return ByteArray(encryptedSize + 6 + 1).apply {
                // Filling the whole array with random bytes first leaves the padding between the
                // payload and the digest random. The header, payload, digest and checksum then
                // overwrite their own positions.
                for (i in indices)
                    set(i, (random.nextInt() and 0xff).toByte())

                set(0, 0x11)
                set(1, (1 shl 7).toByte())
                set(2, 0)
                set(3, 0)
                set(4, (encryptedSize shr 8 and 0xff).toByte())
                set(5, (encryptedSize and 0xff).toByte())
                set(6, (sequence shr 8).toByte())
                set(7, (sequence and 0xff).toByte())
                set(8, (session shr 24).toByte())
                set(9, (session shr 16 and 0xff).toByte())
                set(10, (session shr 8 and 0xff).toByte())
                set(11, (session and 0xff).toByte())
                set(12, (size shr 8).toByte())
                set(13, (size and 0xff).toByte())
                System.arraycopy(data, offset, this, 14, size)

                // SHA-256 of everything before it fills the 32 bytes ahead of the checksum
                val sha = digest()
                val digestOffset = this.size - 32 - 1
                sha.update(this, 0, digestOffset)
                sha.digest(this, digestOffset, 32)

                // The digest is taken before encryption, so it covers the plaintext, including the
                // clear outer header. Only the body from byte 6 goes to encrypt, with the same
                // array and offset passed as output. The checksum is computed afterwards, so it
                // covers the encrypted bytes.
                encryption.encrypt(this, 6, encryptedSize, this, 6)
                set(lastIndex, calculateXorChecksum(0, lastIndex))
            }.let { RequestContainerImpl(it) }
        }
    }
}
