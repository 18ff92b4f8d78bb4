package com.zalsavel.payments.android.sdk

import android.app.Activity
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.auth.model.TimeZoneId
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.core.data.result.Result

/**
 * The merchant signed in to the SDK.
 */
interface User {

    sealed class AuthState {
        /**
         * Initial is a state of its own, distinct from LoggedOut.
         */
        object Initial : AuthState()
        object LoggedOut : AuthState()
        object LoggingIn : AuthState()
        /**
         * Only LoggedIn carries Info; the other states carry none.
         */
        class LoggedIn(val info: Info) : AuthState()
    }

    interface Info {
        val userId: String
        val publicName: String
        /**
         * Null when the user has no profile image.
         */
        val imageUrl: ProfileImageUrl?
        val organizationId: String
        val timeZone: TimeZoneId
        val country: CountryId
        val currency: CurrencyId
    }

    interface ProfileImageUrl {
        val large: String
        val medium: String
        val small: String
    }

    val state: State<AuthState>

    fun isLoggedIn(): Boolean

    fun login(activity: Activity)

    fun login(activity: Activity, toolbarColor: Int?)

    fun login(activity: Activity, onResult: (Result<AuthData, Throwable>) -> Unit)

    /**
     * Signs in from a refresh token, without an activity.
     */
    fun login(refreshToken: String)

    fun logout()
}
