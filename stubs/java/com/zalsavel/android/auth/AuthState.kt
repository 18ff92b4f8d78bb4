/*
 * Stand-in for the payment provider's sign-in library: the sign-in states of ZettleAuth.
 */
package com.zalsavel.android.auth

enum class AuthState {
    INITIALIZING,
    LOGGED_OUT,
    LOGGING_IN,
    LOGGED_IN,
    LOGGING_OUT
}
