/*
 * Puts file system operations behind an interface; Factory is a function object that wraps a File
 * in FileWrapperImpl wherever a (File) -> FileWrapper is expected.
 */
package com.zalsavel.payments.android.core

import java.io.File
import java.io.IOException

interface FileWrapper {

    val path: String

    val exists: Boolean

    val lastModified: Long

    fun concat(child: String): FileWrapper

    @Throws(IOException::class)
    fun listFiles(): List<FileWrapper>

    fun toFile(): File

    @Throws(IOException::class)
    fun delete()

    @Throws(IOException::class)
    fun makeDirs()

    object Factory : (File) -> FileWrapper {
        override fun invoke(file: File): FileWrapper = FileWrapperImpl(file)
    }
}
