package com.zalsavel.payments.android.sdk.network.interceptor

import com.zalsavel.payments.android.core.AppInfo
import okhttp3.Interceptor
import okhttp3.Response

internal class UserAgentInterceptor(private val appInfo: AppInfo) : Interceptor {

    /**
     * header() replaces any User-Agent the request already carries.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", appInfo.userAgent).build())
}
