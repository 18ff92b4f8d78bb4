/*
 * Defines the component that exposes the current payment configuration as an observable State,
 * together with the factory that builds its implementation. The State variants cover a loaded
 * configuration with its user and offline flag, loading for a user, waiting for a retry, waiting
 * for the network, no configuration, and offline. The companion implements a function type, so
 * callers can write PaymentConfigurationManager(appInfo, platform, cacheFile, network, profile)
 * directly. The factory also wires in the JSON response parser.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import java.io.File

internal interface PaymentConfigurationManager {
    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        internal class HasConfiguration(
            val user: UserConfig,
            val configuration: PaymentConfiguration,
            internal val isOffline: Boolean
        ) : State() {
            /**
             * The output shows only the user UUID, the user info hash and the offline flag; the
             * configuration contents are left out.
             */
            override fun toString(): String =
                "HasConfiguration(user = (${user.userInfo.userUUID}, ${user.userInfoHash}), offline = $isOffline)"
        }

        internal class Loading(val user: UserConfig) : State() {
            override fun toString(): String =
                "Loading(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }

        internal class WaitingForRetry(val user: UserConfig) : State() {
            override fun toString(): String =
                "WaitingForRetry(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }

        internal class WaitingForNetwork(internal val user: UserConfig) : State() {
            override fun toString(): String =
                "WaitingForNetwork(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
        }

        // These two states carry no user, so each is a single shared object.
        internal object NoConfiguration : State() {
            override fun toString(): String = "NoConfiguration"
        }

        internal object Offline : State() {
            override fun toString(): String = "Offline"
        }
    }

    /**
     * The companion can also be passed wherever a factory function of this exact signature is
     * expected.
     */
    companion object : (AppInfo, Platform, File, Network, com.zalsavel.android.commons.state.State<UserConfig>) -> PaymentConfigurationManager {
        override fun invoke(
            appInfo: AppInfo,
            platform: Platform,
            cacheFile: File,
            network: Network,
            profile: com.zalsavel.android.commons.state.State<UserConfig>
        ): PaymentConfigurationManager {
            return PaymentConfigurationManagerImpl(
                appInfo,
                platform,
                cacheFile,
                network,
                profile,
                PaymentConfigurationResponseParser.create()
            )
        }
    }
}
