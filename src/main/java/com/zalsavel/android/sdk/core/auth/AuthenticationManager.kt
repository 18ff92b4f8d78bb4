/*
 * Declares authentication operations: a direct logged-in check, plus login, scope elevation and
 * scope checks that deliver their outcome through a callback instead of a return value.
 */
package com.zalsavel.android.sdk.core.auth

import android.app.Activity
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.core.data.result.Result

interface AuthenticationManager {
    fun isLoggedIn(): Boolean

    fun elevate(
        activity: Activity,
        scope: Scope,
        onResult: (Result<AuthData, Throwable>) -> Unit
    )

    fun hasScopes(scope: Scope, onResult: (Boolean) -> Unit)

    fun login(activity: Activity, onResult: (Result<AuthData, Throwable>) -> Unit)
}
