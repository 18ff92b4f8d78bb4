/*
 * Keeps a payment configuration for the signed-in user, driven as a state machine over
 * connectivity and profile changes. The two observers turn each network or profile emission into
 * an Action, which action posts onto loop and feeds to reduce to choose the next state. mutate
 * then runs the side effects of each transition: it loads the configuration (file cache first,
 * then a backend request), schedules a retry ten seconds after a failure, and writes the cache
 * whenever a configuration is held. ResponseCallback turns the backend reply into a ConfigData or
 * RequestFailed action that re-enters the same path.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.commons.util.clock
import com.zalsavel.android.commons.util.info
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.auth.model.UserInfo
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.payment.GratuityRequestType
import com.zalsavel.payments.android.payment.toPaymentMethodConfiguration
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Currency
import java.util.concurrent.TimeUnit

/**
 * The state starts as Offline. It only leaves Offline once a connectivity action or a user action
 * arrives from the observers registered in init.
 */
internal class PaymentConfigurationManagerImpl(
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val cacheFile: File,
    private val network: Network,
    profile: com.zalsavel.android.commons.state.State<UserConfig?>,
    private val parser: PaymentConfigurationResponseParser,
    private val loop: EventsLoop = EventsLoop.background
) : PaymentConfigurationManager {

    /**
     * A null profile becomes UserLogout and any other value becomes UserUpdate carrying the new
     * config. Both go through action rather than touching state directly.
     */
    private val profileObserver = object : StateObserver<UserConfig?> {
        override fun onNext(config: UserConfig?) {
            if (config == null) {
                action(Action.UserLogout)
            } else {
                action(Action.UserUpdate(config))
            }
        }
    }
    /**
     * Network states other than Disconnected and Connected produce no action, so the current state
     * is left as it is.
     */
    private val networkObserver = object : StateObserver<Network.State> {
        override fun onNext(state: Network.State) {
            when (state) {
                is Network.State.Disconnected -> action(Action.IsOffline)
                is Network.State.Connected -> action(Action.IsOnline)
                else -> {}
            }
        }
    }

    /**
     * mutate is handed to MutableState.create here, which matches its (old, new) parameter shape.
     * This is how transitions made in action reach the side effects.
     */
    override val state: MutableState<PaymentConfigurationManager.State> =
        MutableState.create(PaymentConfigurationManager.State.Offline, ::mutate)

    init {
        // Both observers are registered with loop, the same loop that action posts to and that
        // retries are scheduled on.
        network.state.addObserver(networkObserver, loop)
        profile.addObserver(profileObserver, loop)
    }

    /**
     * Every action is applied inside loop.post, whether it comes from an observer, the retry timer
     * or ResponseCallback. The transition is logged with the state before, the state after and the
     * action that caused it.
     */
    private fun action(action: Action) {
        loop.post {
            state.update { current ->
                val new = reduce(current, action)
                Log.paymentConfiguration.d("State: ${current} -> ${new}. Action: ${action}")
                new
            }
        }
    }

    /**
     * Only side effects live here; reduce stays free of them. If both states are Loading and they
     * share the same UUID and hash, no new fetch starts. This keeps repeated UserUpdate emissions
     * from firing duplicate requests, while a changed hash for the same UUID still reloads.
     */
    internal fun mutate(old: PaymentConfigurationManager.State, new: PaymentConfigurationManager.State) {
        if (new is PaymentConfigurationManager.State.Loading) {
            if (old !is PaymentConfigurationManager.State.Loading) {
                loadPaymentConfig(new.user)
            } else {
                if (old.user.userInfo.userUUID != new.user.userInfo.userUUID ||
                    old.user.userInfoHash != new.user.userInfoHash
                ) {
                    loadPaymentConfig(new.user)
                }
            }
        }
        // The timer is armed only when entering WaitingForRetry, not while staying in it. It
        // captures new.user, and its Retry only has an effect if the state is still
        // WaitingForRetry for that UUID when it fires.
        if (new is PaymentConfigurationManager.State.WaitingForRetry &&
            old !is PaymentConfigurationManager.State.WaitingForRetry
        ) {
            loop.schedule("PaymentConfigurationManager::Action::Retry", 10, TimeUnit.SECONDS) {
                action(Action.Retry(new.user))
            }
        }
        // This runs on every transition into HasConfiguration, including an isOffline flip and the
        // state built from a cache hit. Each of those rewrites the file with a fresh timestamp.
        if (new is PaymentConfigurationManager.State.HasConfiguration) {
            saveCache(new.user, new.configuration)
        }
    }

    /**
     * The when has no else branch, so a new State subtype must get its own reduce overload before
     * this compiles.
     */
    internal fun reduce(current: PaymentConfigurationManager.State, action: Action) =
        when (current) {
            is PaymentConfigurationManager.State.Offline -> reduce(current, action)
            is PaymentConfigurationManager.State.WaitingForRetry -> reduce(current, action)
            is PaymentConfigurationManager.State.NoConfiguration -> reduce(current, action)
            is PaymentConfigurationManager.State.WaitingForNetwork -> reduce(current, action)
            is PaymentConfigurationManager.State.Loading -> reduce(current, action)
            is PaymentConfigurationManager.State.HasConfiguration -> reduce(current, action)
        }

    /**
     * Offline holds no user. IsOnline moves to NoConfiguration, which then waits for a UserUpdate,
     * and a UserUpdate while offline is parked in WaitingForNetwork.
     */
    private fun reduce(current: PaymentConfigurationManager.State.Offline, action: Action): PaymentConfigurationManager.State {
        return when (action) {
            Action.IsOnline -> PaymentConfigurationManager.State.NoConfiguration
            Action.IsOffline -> current
            Action.UserLogout -> current
            is Action.UserUpdate -> PaymentConfigurationManager.State.WaitingForNetwork(action.user)
            is Action.Retry -> current
            is Action.RequestFailed -> current
            is Action.ConfigData -> current
        }
    }

    private fun reduce(current: PaymentConfigurationManager.State.WaitingForRetry, action: Action) =
        when (action) {
            // Connectivity coming back skips the remaining timer and loads at once. The pending
            // Retry later finds Loading and is ignored there.
            Action.IsOnline -> PaymentConfigurationManager.State.Loading(current.user)
            Action.IsOffline -> PaymentConfigurationManager.State.WaitingForNetwork(current.user)
            is Action.UserUpdate -> PaymentConfigurationManager.State.Loading(action.user)
            is Action.Retry ->
                if (action.user.userInfo.userUUID == current.user.userInfo.userUUID) {
                    // Retry is matched by UUID only, so a timer left over from a different user
                    // leaves the state unchanged.
                    PaymentConfigurationManager.State.Loading(current.user)
                } else {
                    current
                }
            Action.UserLogout -> PaymentConfigurationManager.State.NoConfiguration
            is Action.RequestFailed -> current
            is Action.ConfigData -> current
        }

    /**
     * Without a user there is nothing to load, so only a UserUpdate starts Loading, and IsOffline
     * drops back to Offline.
     */
    private fun reduce(current: PaymentConfigurationManager.State.NoConfiguration, action: Action) =
        when (action) {
            Action.IsOnline -> current
            Action.IsOffline -> PaymentConfigurationManager.State.Offline
            is Action.UserUpdate ->
                PaymentConfigurationManager.State.Loading(action.user)
            Action.UserLogout -> current
            is Action.Retry -> current
            is Action.RequestFailed -> current
            is Action.ConfigData -> current
        }

    /**
     * A UserUpdate with the same UUID keeps the config already held, even if its hash differs.
     * IsOnline then loads using that held config.
     */
    private fun reduce(current: PaymentConfigurationManager.State.WaitingForNetwork, action: Action) =
        when (action) {
            Action.IsOnline -> PaymentConfigurationManager.State.Loading(current.user)
            Action.IsOffline -> current
            Action.UserLogout -> PaymentConfigurationManager.State.Offline
            is Action.UserUpdate -> {
                if (current.user.userInfo.userUUID == action.user.userInfo.userUUID)
                    current
                else
                    PaymentConfigurationManager.State.WaitingForNetwork(action.user)
            }
            is Action.Retry -> current
            is Action.RequestFailed -> current
            is Action.ConfigData -> current
        }

    /**
     * The header is read in the order saveCache writes it: the format marker 2, the write time,
     * the UUID and the hash. Any mismatch, an entry older than CACHE_TTL by wall time, a missing
     * file or an IOException all yield null, which makes loadPaymentConfig go to the network.
     */
    private fun restoreCache(user: UserConfig): PaymentConfiguration? {
        try {
            if (cacheFile.exists()) {
                FileInputStream(cacheFile).use {
                    val input = DataInputStream(it)
                    if (input.readInt() != 2) {
                        // return@use only leaves the lambda, so execution falls through to the
                        // final return null.
                        return@use null
                    }
                    if (platform.clock.currentWallTime - input.readLong() > CACHE_TTL) {
                        return@use null
                    }
                    if (input.readUTF() != user.userInfo.userUUID) {
                        return@use null
                    }
                    if (input.readUTF() != user.userInfoHash) {
                        return@use null
                    }
                    // This is a non-local return out of restoreCache with the deserialized
                    // configuration. It is reached only after all four header checks pass.
                    return PaymentConfiguration.deserialize(input)
                }
            }
        } catch (e: IOException) {
            Log.paymentConfiguration.e("Error while restoring cache", e)
        }
        return null
    }

    /**
     * FileOutputStream replaces the previous contents. A null UUID is written as an empty string.
     * Failures are logged and otherwise ignored, so the in-memory state is unaffected.
     */
    private fun saveCache(
        user: UserConfig,
        config: PaymentConfiguration
    ) {
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile()
            }
            FileOutputStream(cacheFile).use {
                val output = DataOutputStream(it)
                output.writeInt(2)
                output.writeLong(platform.clock.currentWallTime)
                output.writeUTF(user.userInfo.userUUID.orEmpty())
                output.writeUTF(user.userInfoHash)
                config.serialize(output)
            }
        } catch (e: IOException) {
            Log.paymentConfiguration.e("Error while saving cache", e)
        }
    }

    /**
     * On a cache hit, ConfigData is posted and no request is sent. Because it is posted, the
     * result comes back through reduce just like a network answer.
     */
    private fun loadPaymentConfig(user: UserConfig) {
        val cached = restoreCache(user)
        if (cached != null) {
            action(Action.ConfigData(user, cached))
            return
        }
        val request = PaymentConfigurationRequest.create(appInfo, platform.info).build()
        Log.paymentConfiguration.d("App -> Backend $request")
        // The callback captures the same UserConfig instance that the Loading state holds.
        // Loading's RequestFailed branch relies on that instance identity.
        network.planet().request(
            "cardpayment/getconfig",
            request,
            ResponseCallback(
                user,
                parser,
                this::action
            )
        )
    }

    /**
     * Each handled outcome reports exactly one action: a transport failure, a missing body, a
     * non-200 code in the parsed body, a non-successful HTTP response, an IOException while
     * processing, or a success.
     */
    class ResponseCallback(
        private val user: UserConfig,
        private val parser: PaymentConfigurationResponseParser,
        private val action: (Action) -> Unit
    ) : NetworkClient.Callback {

        override fun onFailure(e: IOException) {
            Log.paymentConfiguration.e("Request failed", e)
            action(Action.RequestFailed(user))
        }

        override fun onResponse(response: NetworkClient.Response) {
            try {
                if (response.isSuccessful) {
                    val body = response.body()
                    Log.paymentConfiguration.d("App <- Backend $body")
                    if (body == null) {
                        action(Action.RequestFailed(user))
                        return
                    }
                    val parsed = parser.parse(body)
                    // parsed.code is the code inside the body, checked after HTTP success. Any
                    // value other than 200 counts as a failure, and values from 500 to 599 also
                    // call invalidateUrl on the response.
                    if (parsed.code != 200) {
                        action(Action.RequestFailed(user))
                        if (parsed.code in 500..599) {
                            response.invalidateUrl()
                        }
                        return
                    }
                    // Currency and payment methods come from the user profile. Only the account
                    // type selection, installments and gratuity come from the parsed response.
                    action(
                        Action.ConfigData(
                            user,
                            PaymentConfiguration(
                                Currency.getInstance(user.userInfo.currency.name),
                                user.transactionConfig.toPaymentMethodConfiguration(),
                                parsed.accountTypeSelectionEnabled,
                                toConfig(parsed.installments),
                                toConfig(parsed.gratuity, user.userInfo)
                            )
                        )
                    )
                } else {
                    Log.paymentConfiguration.d("App <- Backend http code: ${response.code}")
                    action(Action.RequestFailed(user))
                }
            } catch (e: IOException) {
                Log.paymentConfiguration.e("Response processing failed", e)
                action(Action.RequestFailed(user))
            }
        }

        /**
         * An absent installments section gives null. Otherwise minAmount is converted to Long and
         * the options are passed through unchanged.
         */
        private fun toConfig(config: PaymentConfigurationResponse.InstallmentsConfiguration?): PaymentConfiguration.Installments? {
            if (config == null) {
                return null
            }
            return PaymentConfiguration.Installments(
                config.minAmount.toLong(),
                config.options
            )
        }

        private fun toConfig(config: PaymentConfigurationResponse.GratuityConfiguration?, user: UserInfo): PaymentConfiguration.Gratuity? {
            if (config == null) {
                return null
            }
            // Any style other than the two known strings makes the whole gratuity configuration
            // null.
            val type: GratuityRequestType = when (config.style) {
                "TOTAL_AMOUNT" -> GratuityRequestType.Total
                "EXTRA_AMOUNT" -> GratuityRequestType.Extra
                else -> return null
            }
            // The elvis applies to the try result, so a missing value and a non-numeric value both
            // fall back to 25. For example, "30" gives 30, "abc" gives 25 and null gives 25.
            val maxPercentage: Int = try {
                user.gratuityAmountMaxPercentage?.toInt()
            } catch (ignored: NumberFormatException) {
                null
            } ?: 25
            return PaymentConfiguration.Gratuity(
                type,
                config.minimumVersion,
                maxPercentage,
                allowCents = config.currencyExponent != "02"
            )
        }
    }

    /**
     * The toString overrides feed the transition log in action. Actions that carry a user print
     * only its UUID and hash.
     */
    sealed class Action {
        object IsOnline : Action() {
            override fun toString() = "IsOnline"
        }

        object IsOffline : Action() {
            override fun toString() = "IsOffline"
        }

        class Retry(val user: UserConfig) : Action() {
            override fun toString() = "Retry"
        }

        class UserUpdate(val user: UserConfig) : Action() {
            override fun toString() = "UserUpdate(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }

        object UserLogout : Action() {
            override fun toString() = "UserLogout"
        }

        class RequestFailed(val user: UserConfig) : Action() {
            override fun toString() = "RequestFailed(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }

        class ConfigData(val user: UserConfig, val data: PaymentConfiguration) : Action() {
            override fun toString() = "ConfigData(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }
    }

    /**
     * Two configs differ if either the UUID or the hash differs. For example, the same UUID with a
     * new hash counts as changed.
     */
    private fun isUserDataChanged(current: UserConfig, config: UserConfig) =
        current.userInfo.userUUID != config.userInfo.userUUID ||
                current.userInfoHash != config.userInfoHash

    /**
     * RequestFailed is compared by instance, not by UUID. So after Loading(A) becomes Loading(A2)
     * through a UserUpdate with a new hash, a late failure for A is ignored while A2's own request
     * is still in flight. ConfigData, by contrast, is accepted whenever the UUID and hash match.
     */
    private fun reduce(current: PaymentConfigurationManager.State.Loading, action: Action) =
        when (action) {
            Action.IsOnline -> current
            Action.IsOffline -> PaymentConfigurationManager.State.WaitingForNetwork(current.user)
            Action.UserLogout -> PaymentConfigurationManager.State.NoConfiguration
            is Action.UserUpdate ->
                if (!isUserDataChanged(current.user, action.user))
                    current
                else
                    PaymentConfigurationManager.State.Loading(action.user)
            is Action.Retry -> current
            is Action.RequestFailed ->
                if (current.user === action.user)
                    PaymentConfigurationManager.State.WaitingForRetry(current.user)
                else
                    current
            is Action.ConfigData -> if (isUserDataChanged(current.user, action.user)) {
                current
            } else {
                // A loaded configuration always starts with isOffline set to false.
                PaymentConfigurationManager.State.HasConfiguration(
                    current.user,
                    action.data,
                    false
                )
            }
        }

    /**
     * Connectivity changes only flip isOffline and keep the configuration. A logout goes to
     * Offline or NoConfiguration depending on that flag. A changed user waits for the network
     * while offline, or reloads at once while online.
     */
    private fun reduce(current: PaymentConfigurationManager.State.HasConfiguration, action: Action) =
        when (action) {
            Action.IsOnline -> if (current.isOffline) {
                PaymentConfigurationManager.State.HasConfiguration(
                    current.user, current.configuration, false
                )
            } else {
                current
            }
            Action.IsOffline -> if (!current.isOffline) {
                PaymentConfigurationManager.State.HasConfiguration(
                    current.user, current.configuration, true
                )
            } else {
                current
            }
            Action.UserLogout -> if (current.isOffline) {
                PaymentConfigurationManager.State.Offline
            } else {
                PaymentConfigurationManager.State.NoConfiguration
            }
            is Action.UserUpdate -> if (isUserDataChanged(current.user, action.user)) {
                if (current.isOffline) {
                    PaymentConfigurationManager.State.WaitingForNetwork(action.user)
                } else {
                    PaymentConfigurationManager.State.Loading(action.user)
                }
            } else {
                current
            }
            is Action.Retry -> current
            is Action.RequestFailed -> current
            is Action.ConfigData -> current
        }
}
