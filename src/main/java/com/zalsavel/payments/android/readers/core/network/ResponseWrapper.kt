package com.zalsavel.payments.android.readers.core.network

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.network.ServiceUrl
import com.zalsavel.android.net.Response

/**
 * An HTTP response of a service; invalidateUrl tells the service url (when known) to move on.
 */
class ResponseWrapper(private val url: ServiceUrl?, private val response: Response<String>) : NetworkClient.Response {
    override val code: Int get() = response.code
    /**
     * Exactly one of body() and errorBody() can be non-null, depending on isSuccessful.
     */
    override fun body(): String? = response.body.takeIf { response.isSuccessful }
    override fun errorBody(): String? = response.body.takeUnless { response.isSuccessful }
    override val isSuccessful: Boolean get() = response.isSuccessful

    override fun invalidateUrl() {
        // With no url this does nothing.
        url?.invalidate()
    }
}
