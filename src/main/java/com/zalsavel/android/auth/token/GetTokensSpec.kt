/*
 * Sealed root for token request specs; its subclasses must stay in this package.
 */
package com.zalsavel.android.auth.token

sealed class GetTokensSpec
