package com.zalsavel.android.commons.auth

import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import java.util.WeakHashMap

private val userConfigStates = WeakHashMap<ZettleAuth, State<UserConfig>>()
private val authStates = WeakHashMap<ZettleAuth, State<AuthState>>()

/**
 * The signed-in user's config as a state; it holds null while nobody is signed in, so observers
 * take UserConfig?. One state per auth instance.
 */
val ZettleAuth.userConfigState: State<UserConfig>
    get() = synchronized(userConfigStates) {
        userConfigStates.getOrPut(this) {
            val state = MutableState.create<UserConfig?>(null)
            registerUserConfigUpdateListener { config -> state.update { config } }
            @Suppress("UNCHECKED_CAST")
            state as State<UserConfig>
        }
    }

@JvmName("userConfigStateOf")
fun ZettleAuth.getUserConfigState(): State<UserConfig> = userConfigState

/**
 * The sign-in state of this auth instance.
 */
val ZettleAuth.authState: State<AuthState>
    get() = synchronized(authStates) {
        authStates.getOrPut(this) {
            val state = MutableState.create(AuthState.INITIALIZING)
            registerAuthStateListener { authState -> state.update { authState } }
            state
        }
    }

@JvmName("authStateOf")
fun ZettleAuth.getAuthState(): State<AuthState> = authState
