package com.zalsavel.android.net

import java.io.InputStream

interface RequestBody {
    /**
     * contentType and contentLength describe the bytes this stream gives.
     */
    val inputStream: InputStream
    val contentType: ContentType
    val contentLength: Long

    interface Builder {
        fun build(): RequestBody
    }
}
