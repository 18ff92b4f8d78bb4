/*
 * Implements the SDK user and the authentication manager on top of ZettleAuth, exposing a
 * User.AuthState that starts at Initial. Two observers registered on the events loop drive that
 * state: one maps auth library states to Initial, LoggedOut or LoggingIn, and UserConfigObserver
 * sets LoggedIn from the user config. Every public call is posted to the loop. There, private
 * helpers build a login or verify spec, report the start to analytics, call ZettleAuth, and report
 * success after forwarding the result.
 */
package com.zalsavel.payments.android.sdk

import android.app.Activity
import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.auth.OAuthBrowserLoginSpec
import com.zalsavel.android.auth.TokenLoginSpec
import com.zalsavel.android.auth.VerifySpec
import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.auth.model.UserInfo
import com.zalsavel.android.commons.auth.getAuthState
import com.zalsavel.android.commons.auth.getUserConfigState
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.sdk.core.auth.AuthenticationManager
import com.zalsavel.payments.android.readers.core.network.extensions.toAuthScopes
import com.zalsavel.payments.android.sdk.User.AuthState.Initial
import com.zalsavel.payments.android.sdk.User.AuthState.LoggedOut
import com.zalsavel.payments.android.sdk.User.AuthState.LoggingIn
import com.zalsavel.payments.android.sdk.analytics.AuthAnalyticsReporter

internal class UserImpl(private val auth: ZettleAuth, private val loop: EventsLoop, private val reporter: AuthAnalyticsReporter) : User, AuthenticationManager {
    /**
     * Internal so UserConfigObserver can update it. It is declared before the observers because
     * property initializers run in order, before the init block registers them.
     */
    internal val _state = MutableState.create<User.AuthState>(Initial)
    override val state: State<User.AuthState> = _state

    private val userConfigObserver: StateObserver<UserConfig?> = UserConfigObserver(this)
    /**
     * Any auth state not listed keeps the current value, so in this code LoggedIn is set only by
     * the user-config observer.
     */
    private val authStateObserver: StateObserver<AuthState> = object : StateObserver<AuthState> {
        override fun onNext(data: AuthState) {
            _state.update {
                when (data) {
                    AuthState.INITIALIZING -> Initial
                    AuthState.LOGGED_OUT, AuthState.LOGGING_OUT -> LoggedOut
                    AuthState.LOGGING_IN -> LoggingIn
                    else -> this
                }
            }
        }
    }

    init {
        // Both observers are notified on loop, the same loop that every public call posts its work
        // to.
        auth.getAuthState().addObserver(authStateObserver, loop)
        auth.getUserConfigState().addObserver(userConfigObserver, loop)
    }

    override fun isLoggedIn(): Boolean = auth.isLoggedIn

    override fun login(activity: Activity) {
        loop.post {
            // Passing a callback as the third argument selects the private overload, which does
            // the actual login on the loop.
            login(activity, activity.toToolbarColor(), this::onLoginResult)
        }
    }

    override fun login(activity: Activity, toolbarColor: Int?) {
        loop.post {
            // A null color falls back to the background color of the activity's theme.
            val color = toolbarColor ?: activity.toToolbarColor()
            login(activity, color, this::onLoginResult)
        }
    }

    override fun login(activity: Activity, onResult: (Result<AuthData, Throwable>) -> Unit) {
        loop.post {
            login(activity, activity.toToolbarColor(), onResult)
        }
    }

    /**
     * Log in the user through the browser OAuth flow.
     */
    private fun login(activity: Activity, toolbar: Int, onResult: ((Result<AuthData, Throwable>) -> Unit)?) {
        // Analytics get a start event before every attempt but a success event only on Success,
        // after the caller's callback has run.
        reporter.reportAuthStarted()
        val loginSpec = defaultLoginSpec(activity, toolbar)
        auth.login(loginSpec) {
            onResult?.invoke(it)
            if (it is Success) {
                reporter.reportAuthSuccess()
            }
        }
    }

    /**
     * Log in the user with a refresh token.
     *
     * @param refreshToken Refresh Token
     */
    override fun login(refreshToken: String) {
        loop.post {
            login(refreshToken, this::onLoginResult)
        }
    }

    private fun login(refreshToken: String, onResult: ((Result<AuthData, Throwable>) -> Unit)?) {
        reporter.reportAuthStarted()
        val loginSpec = refreshToken.createLoginSpec()
        auth.login(loginSpec) {
            onResult?.invoke(it)
            if (it is Success) {
                reporter.reportAuthSuccess()
            }
        }
    }

    /**
     * Elevate the user access token scope, logging the user in first if needed.
     */
    override fun elevate(activity: Activity, scope: Scope, onResult: (Result<AuthData, Throwable>) -> Unit) {
        loop.post {
            val toolbarColor = activity.toToolbarColor()
            if (auth.isLoggedIn) {
                this.elevate(activity, scope, toolbarColor, onResult)
            } else {
                // The trailing lambda makes this the private three-argument login, not the public
                // login(Activity, Int?). Verification starts only after a successful login, and a
                // failure goes straight to onResult without any verification.
                login(activity, toolbarColor) {
                    if (it is Success) {
                        this.elevate(activity, scope, toolbarColor, onResult)
                    }
                    if (it is Failure) {
                        onResult?.invoke(it)
                    }
                }
            }
        }
    }

    private fun elevate(activity: Activity, scope: Scope, toolbar: Int, onResult: ((Result<AuthData, Throwable>) -> Unit)?) {
        reporter.reportVerifyStarted()
        val verifySpec = VerifySpec.builder()
            .setActivity(activity)
            .setToolbarColor(toolbar)
            .addScopes(*scope.toAuthScopes()).build()
        auth.verify(verifySpec) {
            onResult?.invoke(it)
            if (it is Success) {
                reporter.reportVerifySuccess()
            }
        }
    }

    private fun onLoginResult(data: Result<AuthData, Throwable>) {
        // Nothing to do; a successful login is already reported in login()
    }

    /**
     * Check if user access token contains scope.
     * Reports false when the user is not logged in.
     * @param scope the requested scope
     */
    override fun hasScopes(scope: Scope, onResult: (Boolean) -> Unit) {
        loop.post {
            if (auth.isLoggedIn) {
                // Requests the token with refresh enabled. A non-null token for the requested
                // scopes reports true, and null reports false.
                auth.getAccessTokenOrNullAsync(*scope.toAuthScopes(), refresh = true) {
                    onResult(it != null)
                }
            } else {
                onResult(false)
            }
        }
    }

    /**
     * Log out user.
     */
    override fun logout() {
        loop.post {
            auth.logout()
        }
    }

    /**
     * Browser login always requests the Payment scopes; other scopes are added later through
     * elevate.
     */
    private fun defaultLoginSpec(activity: Activity, toolbarColor: Int): OAuthBrowserLoginSpec {
        return OAuthBrowserLoginSpec.builder()
            .setActivity(activity)
            .setToolbarColor(toolbarColor)
            .addScopes(*Scope.Payment.toAuthScopes())
            .build()
    }

    internal fun UserInfo.toInfo(): User.Info {
        // A missing public name becomes an empty string, and a missing image template becomes a
        // null imageUrl. Internal so UserConfigObserver can call it inside with(impl).
        return UserInfoImpl(userUUID, publicName.orEmpty(), imageUrlTemplate?.let { ProfileImageUrlImpl(it) }, organizationUUID, timeZoneId, countryId, currency)
    }

    private fun String.createLoginSpec(): TokenLoginSpec {
        return TokenLoginSpec.builder().setRefreshToken(this).build()
    }

    private fun Activity.toToolbarColor(): Int {
        // Reads the theme's colorBackground. A null theme or a missing attribute yields -1, and
        // the typed array is recycled in finally even if getColor throws.
        val attributes = theme?.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground))
        return try {
            attributes?.getColor(0, -1) ?: -1
        } finally {
            attributes?.recycle()
        }
    }
}
