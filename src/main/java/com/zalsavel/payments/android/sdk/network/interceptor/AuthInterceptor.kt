package com.zalsavel.payments.android.sdk.network.interceptor

import com.zalsavel.android.commons.util.Log

private const val AUTHORIZATION = "Authorization"

/**
 * The token fills %s, giving "Bearer <token>".
 */
private const val AUTHORIZATION_VALUE = "Bearer %s"

internal val Log.Companion.AuthInterceptor: Log by lazy { Log.get("AuthInterceptor") }
