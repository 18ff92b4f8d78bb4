/*
 * Turns failures and String responses into NetworkClient.Callback calls, wrapping each response in
 * a ResponseWrapper.
 */
package com.zalsavel.payments.android.analytics

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.net.Response
import com.zalsavel.payments.android.readers.core.network.ResponseWrapper

import java.io.IOException

class CallbackWrapper(
    private val callback: NetworkClient.Callback
) {

    fun onFailure(t: Throwable) {
        // Only an IOException is passed to the callback; any other throwable is rethrown to
        // whoever called onFailure.
        when (t) {
            is IOException -> callback.onFailure(t)
            else -> throw t
        }
    }

    fun onResponse(response: Response<String>) {
        callback.onResponse(ResponseWrapper(null, response))
    }
}
