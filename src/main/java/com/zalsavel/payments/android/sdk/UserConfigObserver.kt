/*
 * Keeps the SDK user state in step with the auth library's user config. Each non-null config is
 * converted through UserImpl.toInfo and published as LoggedIn, unless the state already holds
 * LoggedIn with equal info.
 */
package com.zalsavel.payments.android.sdk

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.payments.android.sdk.User.AuthState.LoggedIn

internal class UserConfigObserver(private val impl: UserImpl) : StateObserver<UserConfig?> {
    override fun onNext(data: UserConfig?) {
        data?.let { config ->
            impl._state.update {
                var newState = this@update
                val user = with(impl) { config.userInfo.toInfo() }
                when (this@update) {
                    is LoggedIn -> {
                        // UserInfoImpl.equals skips imageUrl, so a config that differs only in its
                        // image template keeps the old LoggedIn object.
                        if (this@update.info != user) {
                            newState = LoggedIn(user)
                        }
                    }
                    else -> {
                        newState = LoggedIn(user)
                    }
                }

                newState
            }
        }
    }
}
