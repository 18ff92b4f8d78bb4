package com.evvador.multipos

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Compresses the JSON messages exchanged between the multi-POS server and its clients (GZIP, UTF-8).
 */
object DataCompression {

    fun compress(text: String): ByteArray {
        val out = ByteArrayOutputStream()
        // use closes the GZIP stream before the buffer is read, which writes the trailer; reading
        // before the close gives a truncated stream.
        GZIPOutputStream(out).use { it.write(text.toByteArray(Charsets.UTF_8)) }
        return out.toByteArray()
    }

    fun decompressToString(data: ByteArray): String {
        // Throws on input that is not GZIP.
        return GZIPInputStream(data.inputStream()).use { String(it.readBytes(), Charsets.UTF_8) }
    }
}
