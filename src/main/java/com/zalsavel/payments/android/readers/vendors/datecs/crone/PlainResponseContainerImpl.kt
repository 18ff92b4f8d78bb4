/*
 * Wraps the payload after the six-byte header, using the header's declared length, as a command
 * and then applies fixReaderResponse.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

class PlainResponseContainerImpl(
    buffer: ByteArray,
    offset: Int = 0,
    size: Int = buffer.size - offset
) :
    ResponseContainerBase(buffer, offset, size),
    PlainResponseContainer {

    override fun toCommand(): CroneCommand =
        CroneCommand.wrap(buffer, offset + 6, size).fixReaderResponse()
}
