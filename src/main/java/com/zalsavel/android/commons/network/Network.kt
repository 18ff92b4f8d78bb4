package com.zalsavel.android.commons.network

import android.content.Context
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.PlatformInfo

/**
 * The device's connectivity and the clients of the back-end services.
 */
interface Network {

    sealed class State {
        object Unknown : State()
        object Connected : State()
        object Disconnected : State()
    }

    val state: com.zalsavel.android.commons.state.State<State>

    /**
     * The card payment service (readers, payments, refunds).
     */
    fun planet(scope: Scope = Scope.Payment): NetworkClient

    /**
     * The general API service (payment look-ups, log uploads).
     */
    fun sun(scope: Scope = Scope.Payment): NetworkClient

    /**
     * Starts following the device's connectivity.
     */
    fun start()

    companion object {
        fun create(
            context: Context,
            eventsLoop: EventsLoop,
            clientFactory: (ServiceUrl, List<Pair<String, String>>, Scope) -> NetworkClient,
            urlsManager: ServiceUrlsManager,
            platformInfo: PlatformInfo
        ): Network = NetworkImpl(context, eventsLoop, clientFactory, urlsManager, platformInfo)
    }
}
