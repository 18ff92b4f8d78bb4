package com.zalsavel.payments.android.sdk.network.interceptor

import com.zalsavel.android.commons.network.Scope
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tags requests that carry no Scope with this client's scope, for the auth interceptor.
 */
internal class ScopeInterceptor(private val scope: Scope) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A Scope tag the caller has already set wins; only untagged requests get this client's
        // scope.
        return chain.proceed(
            if (request.tag(Scope::class.java) != null) request
            else request.newBuilder().tag(Scope::class.java, scope).build()
        )
    }
}
