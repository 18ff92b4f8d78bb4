/*
 * Maps each tag to a file named tag.bin under the root directory. Files are read through the
 * deserializer and written with the serializer's bytes through a FileWriter.
 */
package com.zalsavel.payments.android.readers.storage

import com.zalsavel.payments.android.core.FileWrapper
import com.zalsavel.payments.android.core.FileWriter
import java.io.File

internal class UpdateStorageImpl(
    private val rootDir: FileWrapper,
    private val writerFactory: (File) -> FileWriter,
    private val serializer: (Update) -> ByteArray,
    private val deserializer: (File) -> Update?
) : UpdateStorage {
    override fun get(tag: String): Update? {
        // A missing file gives null without calling the deserializer.
        val storage = rootDir.concat("$tag.bin").let { if (it.exists) it else null }
        storage ?: return null
        return deserializer.invoke(storage.toFile())
    }

    override fun store(tag: String, update: Update) {
        rootDir.makeDirs()
        // The old file is deleted first and the new bytes are written in one call; the directory
        // is created beforehand since it may not exist yet.
        rootDir.concat("$tag.bin").let { file ->
            file.delete()
            writerFactory(file.toFile()).use {
                serializer.invoke(update).let { data ->
                    it.write(data, 0, data.size)
                }
            }
        }
    }
}
