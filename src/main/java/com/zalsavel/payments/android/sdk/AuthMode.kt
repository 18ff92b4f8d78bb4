package com.zalsavel.payments.android.sdk

/**
 * Represents the authentication mode for establishing a connection to the Zettle backend.
 */
sealed class AuthMode {

    /**
     * Default authentication mode.
     */
    object Default: AuthMode()

    /**
     * Authentication with a provided refresh token.
     *
     * @property refreshToken Refresh token to be used for authentication.
     */
    class Token(val refreshToken: String): AuthMode()

    /**
     * Authentication with a user name.
     *
     * @property username Username
     */
    class Username(val username: String): AuthMode()
}
