/*
 * Implements FileWrapper directly on java.io.File; delete acts only if the file exists, and
 * makeDirs acts only if it does not.
 */
package com.zalsavel.payments.android.core

import java.io.File

class FileWrapperImpl(private val file: File) : FileWrapper {

    /**
     * The path is captured once at construction, whereas exists and lastModified query the file on
     * every read.
     */
    override val path = file.absolutePath

    override fun concat(child: String): FileWrapper = FileWrapperImpl(File(file, child))

    override fun delete() {
        if (file.exists()) {
            file.delete()
        }
    }

    override val exists: Boolean
        get() = file.exists()

    override val lastModified: Long
        get() = file.lastModified()

    override fun listFiles(): List<FileWrapper> {
        if (!file.exists()) {
            return emptyList()
        }
        // File.listFiles returns null for a non-directory or on an I/O error, and that case
        // becomes an empty list.
        val files = file.listFiles() ?: emptyArray<File>()
        return files.map { FileWrapperImpl(it) }
    }

    override fun makeDirs() {
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    override fun toFile() = file
}
