package com.zalsavel.android.auth.log

import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.net.ContentType
import java.io.File

/**
 * Function interface for uploading a file
 */
interface UploadFile {

    /**
     * Uploads a file
     *
     * @param accessToken to use when uploading
     * @param file to be uploaded
     * @param uploadedFilename name of file to be stored
     * @param contentType content type
     */
    operator fun invoke(
        accessToken: String,
        file: File,
        uploadedFilename: String,
        contentType: ContentType
    ): Result<Unit, Throwable>
}
