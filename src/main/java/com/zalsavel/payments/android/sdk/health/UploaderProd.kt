/*
 * Uploads one record file as a text/plain part named "FILE" to URL_LOGS. The caller's callback is
 * passed straight through, so the health monitor decides from the response whether to delete the
 * file.
 */
package com.zalsavel.payments.android.sdk.health

import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import java.io.File

/**
 * An uploader for Production use.
 */
internal class UploaderProd(private val network: Network) : (File, NetworkClient.Callback) -> Unit {

    override fun invoke(file: File, callback: NetworkClient.Callback) {
        // For example, the record "dev-123-logs.log" is uploaded as "Android-dev-123-logs.log".
        val logFileName = "$UPLOAD_FILE_PREFIX-${file.name}"
        val sun = network.sun()

        sun.upload(
            path = URL_LOGS,
            name = "FILE",
            file = file,
            mediaType = "text/plain",
            fileName = logFileName,
            callback = callback,
        )
    }
}
