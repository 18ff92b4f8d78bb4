package com.zalsavel.payments.android.sdk.network.interceptor

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.network.extensions.toAuthScopes
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

private const val AUTHORIZATION = "Authorization"

/**
 * The token fills %s, giving "Bearer <token>".
 */
private const val AUTHORIZATION_VALUE = "Bearer %s"

internal val Log.Companion.AuthInterceptor: Log by lazy { Log.get("AuthInterceptor") }

/**
 * Adds the user's access token for the request's scope (its Scope tag, Payment by default). As
 * authenticator it answers a 401 once with the token again, and gives up when it has none.
 */
internal class AuthInterceptor(private val auth: ZettleAuth) : Interceptor, Authenticator {

    private fun Request.withToken(): Request? {
        val scope = tag(Scope::class.java) ?: Scope.Payment
        val token = auth.getAccessTokenOrNull(*scope.toAuthScopes()) ?: return null
        return newBuilder().header(AUTHORIZATION, AUTHORIZATION_VALUE.format(token)).build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val authorized = request.withToken()
        if (authorized == null) Log.AuthInterceptor.d("No token for ${request.url.encodedPath}")
        return chain.proceed(authorized ?: request)
    }

    override fun authenticate(route: Route?, response: Response): Request? =
        if (response.priorResponse != null) null else response.request.withToken()
}
