/*
 * Creates a NetworkClient for a given service URL, header list and scope. It derives a new client
 * from one shared OkHttpClient and wraps it in NetworkClientImpl.
 */
package com.zalsavel.payments.android.sdk

import com.zalsavel.android.auth.okhttp.asHttpClient
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.network.ServiceUrl
import com.zalsavel.payments.android.readers.core.network.NetworkClientImpl
import com.zalsavel.payments.android.sdk.network.InMemoryCookieJar
import com.zalsavel.payments.android.sdk.network.interceptor.HeadersInterceptor
import com.zalsavel.payments.android.sdk.network.interceptor.ScopeInterceptor
import okhttp3.OkHttpClient

internal class HttpClientFactory(
    private val httpClient: OkHttpClient,
) : (ServiceUrl, List<Pair<String, String>>, Scope) -> NetworkClient {

    /**
     * ScopeInterceptor is inserted at index 0 so it runs before the base client's own
     * interceptors, and HeadersInterceptor is appended after them. Each created client gets a new
     * InMemoryCookieJar, so cookies are not shared between clients.
     */
    override fun invoke(
        url: ServiceUrl, headers: List<Pair<String, String>>, scope: Scope,
    ): NetworkClient =
        httpClient.newBuilder()
            .apply { interceptors().add(0, ScopeInterceptor(scope)) }
            .addInterceptor(HeadersInterceptor(headers))
            .cookieJar(InMemoryCookieJar())
            .build()
            .asHttpClient()
            .let {
                NetworkClientImpl(url, it)
            }
}
