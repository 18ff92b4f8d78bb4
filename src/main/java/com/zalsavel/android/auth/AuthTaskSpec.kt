/*
 * Root type for the auth task specs, with no members of its own.
 */
package com.zalsavel.android.auth

sealed class AuthTaskSpec
