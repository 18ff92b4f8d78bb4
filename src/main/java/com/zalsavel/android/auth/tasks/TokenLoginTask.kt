/*
 * Logs a user in from the refresh token in the spec. On the executor, it swaps that token for
 * fresh tokens and fetches the user config with the new access token. It then stages the user
 * uuid, the tokens and the config in one storage transaction and commits it. Each step yields a
 * Success or a Failure, and the first Failure is returned unchanged, so later steps run only when
 * earlier ones succeed. The final Result, or any thrown error wrapped as a failure, goes to
 * notifyResult.
 */
package com.zalsavel.android.auth.tasks

import com.zalsavel.android.auth.TokenLoginSpec
import com.zalsavel.android.auth.executor.Executor
import com.zalsavel.android.auth.log.LogFileManager
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.repository.FetchNew
import com.zalsavel.android.auth.repository.UserConfigRepository
import com.zalsavel.android.auth.storage.AuthStorage
import com.zalsavel.android.auth.storage.applyCanonicalUserUuid
import com.zalsavel.android.auth.token.RefreshGetTokensSpec
import com.zalsavel.android.auth.token.TokenManager
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.asFailure

internal class TokenLoginTask(
    taskId: String,
    tokenManager: TokenManager,
    userConfigRepository: UserConfigRepository,
    authStorage: AuthStorage,
    logFileManager: LogFileManager,
    executor: Executor
) : AbstractAuthTask<TokenLoginSpec>(
    taskId,
    tokenManager,
    userConfigRepository,
    authStorage,
    logFileManager,
    executor
) {
    /**
     * Returns at once; the callable runs through the executor, its Result reaches onSuccess, and a
     * thrown exception reaches onError.
     */
    override fun start(authSpec: TokenLoginSpec) {
        executor.execute(
            callable = {
                val getTokensSpec = RefreshGetTokensSpec {
                    setRefreshToken(authSpec.refreshToken)
                }
                when (val getTokensResult = tokenManager.getTokens(getTokensSpec)) {
                    is Success -> {
                        val authTokens = getTokensResult.value

                        // The config fetch needs the access token just obtained, so it can only
                        // run after the token exchange succeeds.
                        when (val getUserConfigResult =
                            userConfigRepository.getUserConfigWithRawData(
                                FetchNew(authTokens.accessToken)
                            )) {
                            is Success -> {
                                val userConfig = getUserConfigResult.value
                                syncLogFile()
                                // Store user uuid, tokens and user config in one transaction
                                val transaction = authStorage.beginTransaction()
                                // The uuid comes from the config just fetched, so the stored
                                // identity matches the tokens staged next to it in the same
                                // transaction.
                                transaction.applyCanonicalUserUuid(userConfig.userConfig.userInfo.userUUID)
                                tokenManager.applyStoreCanonicalTokensToTransaction(
                                    transaction,
                                    authTokens,
                                    false
                                )
                                userConfigRepository.applyStoreCanonicalUserConfigToTransaction(
                                    transaction,
                                    userConfig
                                )
                                // Only a successful commit yields AuthData pairing the new tokens
                                // with the config; a failed commit's Failure is returned as is.
                                when (val transactionResult = transaction.commit()) {
                                    is Success -> Success(
                                        AuthData(
                                            authTokens,
                                            userConfig.userConfig
                                        )
                                    )
                                    is Failure -> transactionResult
                                }
                            }
                            is Failure -> getUserConfigResult
                        }
                    }
                    is Failure -> getTokensResult
                }
            },
            onSuccess = { notifyResult(it) },
            onError = {
                notifyResult(it.asFailure())
            }
        )
    }
}
