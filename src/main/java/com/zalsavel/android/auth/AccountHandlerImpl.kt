/*
 * Implements AccountHandler on Android's AccountManager, acting only on the first account of
 * clientDataProvider.accountType. Reads give null or false when no such account exists. Removal
 * blocks the caller until the system callback runs or five seconds pass.
 */
package com.zalsavel.android.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.os.Build
import android.os.Bundle
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class AccountHandlerImpl(
    private val accountManager: AccountManager,
    private val clientDataProvider: ClientDataProvider
) : AccountHandler {

    /**
     * When several accounts of the type exist, only the first is used.
     */
    private fun getAccount(): Account? {
        val accounts = accountManager.getAccountsByType(clientDataProvider.accountType)
        if (accounts.isNotEmpty()) {
            return accounts[0]
        }
        return null
    }

    override fun getRefreshTokenFromAccount(): String? {
        val account = getAccount()
        if (account != null) {
            // peekAuthToken returns only the cached token and does not ask the authenticator for a
            // new one.
            return accountManager.peekAuthToken(account, AUTH_TOKEN_TYPE)
        }
        return null
    }

    override fun isNativeLogin(): Boolean {
        val acc = getAccount()
        // Only the key's presence matters, so any stored value counts as native.
        return acc != null && accountManager.getUserData(acc, IS_NATIVE_LOGIN) != null
    }

    @Synchronized
    override fun removeAccount() {
        val account = getAccount()
        if (account != null) {
            val latch = CountDownLatch(1)
            // API 22 added the overload with an Activity argument and a Bundle future.
            if (Build.VERSION.SDK_INT >= 22) {
                accountManager.removeAccount(account, null, object : AccountManagerCallback<Bundle> {
                    override fun run(future: AccountManagerFuture<Bundle>) {
                        latch.countDown()
                    }
                }, null)
            } else {
                accountManager.removeAccount(account,
                    object : AccountManagerCallback<Boolean> {
                        override fun run(future: AccountManagerFuture<Boolean>) {
                            latch.countDown()
                        }
                    }, null)
            }
            // On timeout this returns anyway, and removal may still be pending.
            latch.await(5, TimeUnit.SECONDS)
        }
    }

    companion object {
        private const val AUTH_TOKEN_TYPE = "refreshToken"

        private const val IS_NATIVE_LOGIN = "IS_NATIVE_LOGIN"
    }
}
