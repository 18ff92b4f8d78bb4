/*
 * Stands in for the network by answering every file at once with a 200 response and no bodies. The
 * health monitor therefore deletes each record as if it had been sent.
 */
package com.zalsavel.payments.android.sdk.health

import com.zalsavel.android.commons.network.NetworkClient
import java.io.File

/**
 * An empty uploader for debug scenarios, could be used to do nothing.
 */
internal class UploaderDebug : (File, NetworkClient.Callback) -> Unit {

    override fun invoke(file: File, callback: NetworkClient.Callback) {
        callback.onResponse(object : NetworkClient.Response {
            override fun invalidateUrl(): Unit = Unit

            override val isSuccessful: Boolean = true

            override val code: Int = 200

            override fun body(): String? = null

            override fun errorBody(): String? = null
        })
    }
}
