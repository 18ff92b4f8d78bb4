package com.zalsavel.android.commons.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.PlatformInfo

internal class NetworkImpl(
    private val context: Context,
    private val eventsLoop: EventsLoop,
    private val clientFactory: (ServiceUrl, List<Pair<String, String>>, Scope) -> NetworkClient,
    private val urlsManager: ServiceUrlsManager,
    private val platformInfo: PlatformInfo
) : Network {

    private val _state = MutableState.create<Network.State>(Network.State.Unknown)
    override val state: State<Network.State> = _state

    private val clients = mutableMapOf<Pair<Services, Scope>, NetworkClient>()

    private var started = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            eventsLoop.post { refresh() }
        }
    }

    override fun planet(scope: Scope): NetworkClient = client(Services.Planet, scope)

    override fun sun(scope: Scope): NetworkClient = client(Services.Sun, scope)

    /**
     * One client per service and scope, made on first use.
     */
    @Synchronized
    private fun client(service: Services, scope: Scope): NetworkClient =
        clients.getOrPut(service to scope) {
            clientFactory(urlsManager.getUrl(service), listOf("Accept-Language" to platformInfo.deviceLocale.replace('_', '-')), scope)
        }

    @Synchronized
    override fun start() {
        if (started) return
        started = true
        @Suppress("DEPRECATION")
        context.applicationContext.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        eventsLoop.post { refresh() }
    }

    private fun refresh() {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        @Suppress("DEPRECATION")
        val connected = manager?.activeNetworkInfo?.isConnected
        _state.update {
            when (connected) {
                null -> if (manager == null) Network.State.Unknown else Network.State.Disconnected
                true -> if (this is Network.State.Connected) this else Network.State.Connected
                false -> if (this is Network.State.Disconnected) this else Network.State.Disconnected
            }
        }
    }
}
