/*
 * Points each request at the service URL that the auth layer returns for the request's host.
 * Scheme, host, port and credentials are taken from that URL, while path, query and fragment stay
 * as they were. When no usable URL is found, the request goes out unchanged.
 */
package com.zalsavel.payments.android.sdk.network.interceptor

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.getOrNull
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

internal class UserServiceInterceptor(
    private val auth: ZettleAuth
) : Interceptor {

    /**
     * A malformed URL string becomes null instead of throwing, so the request falls back to its
     * original target.
     */
    private fun String.toHttpUrlOrNull() = try {
        this.toHttpUrl()
    } catch (e: IllegalArgumentException) {
        null
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // A failed lookup and an unparsable current URL both end as null here.
        val url: HttpUrl? = when (val serviceUrls = auth.getServiceUrls(originalRequest.url.host)) {
            is Success -> Success(serviceUrls.value.current.url.toHttpUrlOrNull())
            is Failure -> serviceUrls
        }.getOrNull()

        return if (url != null) {
            val request = originalRequest.newBuilder()
                .url(
                    originalRequest.url.newBuilder()
                        .scheme(url.scheme)
                        .host(url.host)
                        .port(url.port)
                        .username(url.username)
                        .password(url.password)
                        .build()
                )
                .build()

            chain.proceed(request)

        } else {
            chain.proceed(originalRequest)
        }
    }
}
