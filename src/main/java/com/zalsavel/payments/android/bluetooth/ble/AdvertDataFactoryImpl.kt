/*
 * Decodes a raw BLE advertisement into AdvertData by walking its length-type-payload records. Each
 * record starts with a length byte that counts the type byte plus the payload. The type selects a
 * helper that appends to the shared service list or manufacturer map, or it sets one of the names.
 * Unknown types are skipped, and a zero length or a record reaching past the array ends the walk.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.util.SparseArray

import java.util.UUID

internal class AdvertDataFactoryImpl : AdvertDataFactory {
    private fun manufacturerData(data: ByteArray, pos: Int, length: Int, manufacturerData: SparseArray<ByteArray>) {
        if (length < 2) {
            return
        }
        // The key is the first two payload bytes read little-endian, so 0x4C,0x00 gives 0x004C,
        // and the rest of the payload is the value. A repeated key replaces the earlier entry.
        manufacturerData.put(data[pos].toInt() and 0xFF or (data[pos + 1].toInt() and 0xFF shl 8), data.copyOfRange(pos + 2, pos + length))
    }

    private fun services16bit(data: ByteArray, pos: Int, len: Int, services: MutableList<UUID>) {
        var position = pos
        var length = len
        // Consumes little-endian pairs; a trailing odd byte is ignored.
        while (length >= 2) {
            val v = (data[position].toLong() and 0xFF
                    or (data[position + 1].toLong() and 0xFF shl 8))

            // Puts the value into bits 32 and up of the most significant half next to 0x1000, with
            // a fixed least significant half; bytes 0x0D,0x18 give v 0x180D.
            services.add(UUID(0x1000L or (v shl 32), -0x7fffff7fa064cb05L))

            length -= 2
            position += 2
        }
    }

    private fun services32bit(data: ByteArray, pos: Int, len: Int, services: MutableList<UUID>) {
        var position = pos
        var length = len
        // Consumes groups of four little-endian bytes, and leftover bytes are ignored; the UUID is
        // formed as in services16bit.
        while (length >= 4) {
            val v = (data[position].toLong() and 0xFF
                    or (data[position + 1].toLong() and 0xFF shl 8)
                    or (data[position + 2].toLong() and 0xFF shl 16)
                    or (data[position + 3].toLong() and 0xFF shl 24))

            services.add(UUID(0x1000L or (v shl 32), -0x7fffff7fa064cb05L))

            length -= 4
            position += 4
        }
    }


    private fun services128bit(data: ByteArray, pos: Int, len: Int, services: MutableList<UUID>) {
        var position = pos
        var length = len

        while (length >= 16) {
            var msb = 0L
            var lsb = 0L
            // Reading little-endian, the first 8 payload bytes form lsb and the next 8 form msb.
            // Counting j down makes byte 7 of each half end up most significant.
            var j = 7
            while (j >= 0) {
                lsb = lsb shl 8
                lsb = lsb or (data[position + j].toLong() and 0xFF)
                msb = msb shl 8
                msb = msb or (data[position + 8 + j].toLong() and 0xFF)
                j--
            }

            services.add(UUID(msb, lsb))

            position += 16
            length -= 16
        }
    }

    override fun create(data: ByteArray?): AdvertData {
        var shortName: String? = null
        var completeName: String? = null
        var services = mutableListOf<UUID>()
        var manufacturerData = SparseArray<ByteArray>()

        if (data != null) {
            var i = 0

            while (i < data.size) {
                // Length of current data
                val len = data[i].toInt() and 0xFF

                // The record spans i to i+len, so that index must stay inside the array; the
                // payload is len-1 bytes starting at i+2.
                if (len != 0 && len < data.size - i) {
                    // AD type
                    when (data[i + 1].toInt() and 0xFF) {
                        // Names are decoded with the platform default charset.
                        0x08 // Short local device name
                        -> shortName = String(data, i + 2, len - 1)
                        0x09 // Complete local device name
                        -> completeName = String(data, i + 2, len - 1)
                        0x02, 0x03 -> services16bit(data, i + 2, len - 1, services)
                        0x04, 0x05 -> services32bit(data, i + 2, len - 1, services)
                        0x06, 0x07 -> services128bit(data, i + 2, len - 1, services)
                        0xff -> // Manufacturer Specific data
                            manufacturerData(data, i + 2, len - 1, manufacturerData)
                    }

                    // Skip the length byte plus the len bytes it covers to reach the next record.
                    i += len + 1
                } else {
                    break
                }
            }
        }

        return AdvertData(
                shortName,
                completeName,
                services,
                manufacturerData)
    }
}
