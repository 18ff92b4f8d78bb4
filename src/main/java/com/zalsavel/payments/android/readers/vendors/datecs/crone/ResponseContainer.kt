/*
 * Chooses the container type for a received frame. If the array has more than two bytes and the
 * byte after the start has bit 0x80 set, the frame is encrypted. Otherwise, including arrays of
 * two bytes or fewer, it is plain.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

interface ResponseContainer {
    val size: Int
    val status: Int
    val isValid: Boolean

    companion object {
        fun wrap(data: ByteArray, offset: Int = 0, size: Int = data.size - offset): ResponseContainer {
            if (data.size > 2) {
                val descriptor = data[offset + 1].toInt() and 0x80
                if (descriptor == 0x80) {
                    return EncryptedResponseContainerImpl(
                        data,
                        offset,
                        size
                    )
                }
            }

            return PlainResponseContainerImpl(
                data,
                offset,
                size
            )
        }
    }
}
