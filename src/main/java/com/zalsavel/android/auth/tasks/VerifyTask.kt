/*
 * Verifies an existing session through the OAuth flow that OAuthAuthTask drives. getAuthUriSpec
 * builds a VERIFY request prefilled from the current user config, and finalizeTask completes the
 * task with the returned token pair. finalizeTask reads the user config with getUserConfig and
 * stores the token pair only after that read succeeds; on Failure nothing is stored and the
 * Failure is returned.
 */
package com.zalsavel.android.auth.tasks

import com.zalsavel.android.auth.AuthWebLauncher
import com.zalsavel.android.auth.ClientDataProvider
import com.zalsavel.android.auth.OAuthUriManager
import com.zalsavel.android.auth.OAuthUriSpec
import com.zalsavel.android.auth.OAuthUriType
import com.zalsavel.android.auth.VerifySpec
import com.zalsavel.android.auth.executor.Executor
import com.zalsavel.android.auth.log.LogFileManager
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.model.OAuthTokens
import com.zalsavel.android.auth.repository.UserConfigRepository
import com.zalsavel.android.auth.storage.AuthStorage
import com.zalsavel.android.auth.token.TokenManager
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.getOrNull

import java.util.Locale

internal class VerifyTask(
    taskId: String,
    tokenManager: TokenManager,
    userConfigRepository: UserConfigRepository,
    authStorage: AuthStorage,
    logFileManager: LogFileManager,
    executor: Executor,
    oAuthUriManager: OAuthUriManager,
    authWebLauncher: AuthWebLauncher,
    clientDataProvider: ClientDataProvider
) : OAuthAuthTask<VerifySpec>(
    taskId,
    tokenManager,
    userConfigRepository,
    authStorage,
    logFileManager,
    executor,
    oAuthUriManager,
    authWebLauncher,
    clientDataProvider
) {
    override fun finalizeTask(tokenPair: OAuthTokens): Result<AuthData, Throwable> {
        return when (val result = userConfigRepository.getUserConfig()) {
            is Success -> {
                val userConfig = result.value
                tokenManager.storeTokenPair(tokenPair, false)
                Success(
                    AuthData(
                        tokenPair,
                        userConfig
                    )
                )
            }
            is Failure -> result
        }
    }

    override fun getAuthUriSpec(authSpec: VerifySpec): OAuthUriSpec {
        // The encoded state carries the task id, this task's class and the launching activity's
        // class through the OAuth round trip.
        val state = OAuthState(taskId, VerifyTask::class, authSpec.activity::class).encode()

        // A failed config read becomes null here, so the request is still built, with no username
        // and the device default locale.
        val currentUserConfig = userConfigRepository.getUserConfig().getOrNull()
        return OAuthUriSpec {
            setType(OAuthUriType.VERIFY)
            addScopes(*authSpec.scopes)
            // The query params are turned into a typed array so they can be spread as varargs.
            addExtraQueryParams(*authSpec.queryParams.toList().toTypedArray())
            setUsername(currentUserConfig?.userInfo?.emailAddress)
            setLocale(currentUserConfig?.userInfo?.terminalLocale ?: Locale.getDefault())
            setState(state)
        }
    }
}
