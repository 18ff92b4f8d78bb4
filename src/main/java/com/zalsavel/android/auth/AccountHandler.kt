/*
 * Declares the deprecated account operations: reading a stored refresh token, checking for a
 * native login, and removing the account. The companion's create builds an AccountHandlerImpl from
 * the given AccountManager and ClientDataProvider.
 */
package com.zalsavel.android.auth

import android.accounts.AccountManager

@Deprecated("Will be removed, only used for backwards compatibility for a couple of versions")
interface AccountHandler {

    @Deprecated("Will be removed, only used for backwards compatibility for a couple of versions")
    fun getRefreshTokenFromAccount(): String?

    @Deprecated("Will be removed, only used for backwards compatibility for a couple of versions")
    fun isNativeLogin(): Boolean

    @Deprecated("Will be removed, only used for backwards compatibility for a couple of versions")
    fun removeAccount()

    companion object {
        fun create(
            accountManager: AccountManager,
            clientDataProvider: ClientDataProvider
        ): AccountHandler {
            return AccountHandlerImpl(accountManager, clientDataProvider)
        }
    }
}
