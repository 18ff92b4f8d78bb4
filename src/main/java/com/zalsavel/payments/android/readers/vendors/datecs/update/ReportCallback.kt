/*
 * Logs the backend's reply to a report request and passes no result on. Failures are logged as
 * errors, while successful bodies and unsuccessful HTTP codes are logged as debug lines.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.util.Log
import java.io.IOException

internal class ReportCallback(private val logger: Log) : NetworkClient.Callback {

    override fun onFailure(e: IOException) {
        logger.e("Request failed", e)
    }

    override fun onResponse(response: NetworkClient.Response) {
        if (response.isSuccessful) {
            val body: String? = response.body()
            logger.d("App <- Backend $body")
        } else {
            val code: Int = response.code
            logger.d("App <- Backend http code: $code")
        }
    }
}
