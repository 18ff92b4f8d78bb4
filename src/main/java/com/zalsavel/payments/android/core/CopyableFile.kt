package com.zalsavel.payments.android.core

import java.io.File
import java.io.IOException

/**
 * Content that can be copied out to a file of its own.
 */
interface CopyableFile {
    @Throws(IOException::class)
    fun copyTo(target: File)
}
