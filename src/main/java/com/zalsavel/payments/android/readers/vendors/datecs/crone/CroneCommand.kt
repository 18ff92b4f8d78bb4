/*
 * Declares the view of one Crone frame shared by readers and builders. It covers the decoded
 * header fields, payload access as a sequence, by index or through a TLV reader, writing the frame
 * to a characteristic, and wrapping it into a RequestContainer, optionally encrypted.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.readers.TlvReader
import com.zalsavel.payments.android.readers.storage.ChannelEncryption

interface CroneCommand {
    fun write(writer: CharacteristicValueWriter)
    fun isValid(): Boolean
    fun isEvent(): Boolean
    fun asSequence(): Sequence<Byte>
    fun rawData(): ByteArray
    val sequence: Short
    val size: Int
    val command: Int
    val status: Int
    operator fun get(index: Int): Byte
    fun encrypt(encryption: ChannelEncryption?, session: Int): RequestContainer
    fun tlvReader(): TlvReader
    override fun toString(): String

    companion object {
        /**
         * The returned command reads straight from data without copying it.
         */
        fun wrap(data: ByteArray, offset: Int = 0, size: Int = data.size): CroneCommand {
            return CroneCommandImpl(data, offset, size)
        }
    }
}
