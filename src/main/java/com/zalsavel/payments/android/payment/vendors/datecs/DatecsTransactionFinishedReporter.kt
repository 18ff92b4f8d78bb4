/*
 * Reports the end of Datecs card reader transactions to the backend: an approved transaction sends
 * a finalize request and a declined one sends an abort request. The manager keeps one observer per
 * registered reader tag. Each observer subscribes to network, login and reader state on the given
 * events loop, and folds network and login into a small state of connectivity plus an
 * authorization flag. Reader events read that state and send only when it shows an internet
 * connection and a logged-in user. Responses and failures are only logged, and forget drops the
 * observer and all three of its subscriptions.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.util.info
import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.network.AbortRequest
import com.zalsavel.payments.android.payment.network.FinalizeRequest
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.io.IOException

/**
 * These paths are passed as the first argument to the transaction's network client and also appear
 * in debug log lines.
 */
private const val DATECS_ABORT = "datecs/abort"
private const val DATECS_FINALIZE_PAYMENT = "datecs/finalize"

private val log by lazy { Log["DatecsTransactionFinishedReporter"] }

private val Log.Companion.datecsTransactionFinishedReporter: Log
    get() = log

class DatecsTransactionFinishedReporter(
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val authState: State<AuthState>,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    /**
     * Maps reader tags to their observers. Map access is guarded by synchronized(this), while
     * subscribing and unsubscribing run outside the lock.
     */
    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Only the three Datecs models get an observer. Any other model is ignored, so a later
        // forget on its tag finds nothing.
        when (model) {
            ReaderModel.DatecsV2,
            ReaderModel.DatecsV1,
            ReaderModel.DatecsTouchV1 -> {
                val observer = synchronized(this) {
                    // A duplicate tag throws before a new observer is built, so the existing
                    // observer stays registered and subscribed.
                    if (tag in observers) throw AssertionError("Reader with tag '$tag' already registered")
                    ReaderStateObserver(tag, reader, network, appInfo, platform, locationInfo, authState).also { observers[tag] = it }
                }

                // Subscribing happens after the lock is released, and by then the map already
                // holds the observer, so a forget can reach it.
                observer.register(eventsLoop)
            }
            else -> Unit
        }
    }

    override fun forget(tag: String) {
        // Removal happens under the lock and unsubscribing happens outside it. An unknown tag
        // gives null, which makes this a no-op.
        val observer = synchronized(this) { observers.remove(tag) }
        observer?.unregister()
    }

    /**
     * Per-reader observer that combines network and login updates into state and sends finalize or
     * abort requests when the reader reports an approved or declined transaction.
     */
    class ReaderStateObserver(tag: String, private val reader: Reader, private val network: Network, private val appInfo: AppInfo, private val platform: Platform, private val locationInfo: LocationInfo, private val authState: com.zalsavel.android.commons.state.State<AuthState>) {
        private val logger = Log.datecsTransactionFinishedReporter[tag]
        private val readerStateObserver: StateObserver<ReaderState> = object : StateObserver<ReaderState> {
            override fun onNext(readerState: ReaderState) {
                // The lambda returns current unchanged. Reader events only read the connectivity
                // and login state to decide whether to send, and the request is issued from inside
                // the update.
                state.update { current ->
                    when (readerState) {
                        is TransactionReaderStates.Approved -> onTransactionApproved(current, readerState)
                        is TransactionReaderStates.Declined -> onTransactionDeclined(current, readerState)
                        else -> Unit
                    }
                    current
                }
            }
        }

        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(networkState: Network.State) {
                // Unknown is treated like Disconnected. The authorization flag is carried over
                // unchanged in every case.
                state.update { current ->
                    when (networkState) {
                        is Network.State.Unknown,
                        is Network.State.Disconnected -> State.HasNoInternetConnection(current.isAuthorized)
                        is Network.State.Connected -> State.HasInternetConnection(current.isAuthorized)
                    }
                }
            }
        }

        private val authStateObserver = object : StateObserver<AuthState> {
            override fun onNext(auth: AuthState) {
                val loggedIn = auth == AuthState.LOGGED_IN
                state.update { current ->
                    if (current.isAuthorized != loggedIn) {
                        when (current) {
                            is State.HasNoInternetConnection -> State.HasNoInternetConnection(loggedIn)
                            is State.HasInternetConnection -> State.HasInternetConnection(loggedIn)
                        }
                    } else current
                }
            }
        }

        /**
         * One callback is shared by finalize and abort requests. It only logs, so nothing here
         * retries a failed or unsuccessful request.
         */
        private val networkCallback = object : NetworkClient.Callback {
            override fun onFailure(e: IOException) = logger.e("Request failed", e)

            override fun onResponse(response: NetworkClient.Response) = when {
                response.isSuccessful -> logger.d("App <- Backend ${response.body()}")
                else -> logger.d("App <- Backend http code: ${response.code}")
            }
        }

        /**
         * The state starts as connected but unauthorized, so nothing is sent until the login
         * observer reports LOGGED_IN.
         */
        internal val state = MutableState.create<State>(State.HasInternetConnection(false))

        sealed class State(val isAuthorized: Boolean) {
            class HasInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
            class HasNoInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
        }

        internal fun onTransactionApproved(current: State, approved: TransactionReaderStates.Approved) {
            reportTransactionFinished(current, approved.info, approved.transactionConfig, approved.transaction)
        }

        internal fun onTransactionDeclined(current: State, declined: TransactionReaderStates.Declined) {
            // Same guards as for finalize: abort is sent only with internet and a logged-in user.
            if (current is State.HasNoInternetConnection) return
            if (!current.isAuthorized) return
            // A decline without a transaction config is skipped, because the network client comes
            // from that config.
            val transactionConfig = declined.transactionConfig ?: return

            // Besides the fields that finalize also sends, the abort request carries the title of
            // the decline reason.
            val request = AbortRequest.create(appInfo, platform.info, locationInfo.lastKnown)
                .reason(declined.reason.title)
                .identifier(declined.info.model.identifier(declined.info.capabilities))
                .reference(declined.transaction.reference)
                .localId(declined.transaction.id)
                .build()

            logger.d("App -> Backend [$DATECS_ABORT] $request")
            transactionConfig.networkClient.request(
                DATECS_ABORT,
                request,
                networkCallback
            )
        }

        private fun reportTransactionFinished(
            current: State,
            info: CardReaderInfo,
            config: TransactionConfig,
            transaction: TransactionInfo
        ) {
            // A completion seen while offline or logged out is dropped, not queued.
            if (current is State.HasNoInternetConnection) return
            if (!current.isAuthorized) return

            // The reader identifier is derived from the model together with the reader's
            // capabilities. The reference and local id come from the transaction.
            val request = FinalizeRequest.create(appInfo, platform.info, locationInfo.lastKnown)
                .identifier(info.model.identifier(info.capabilities))
                .reference(transaction.reference)
                .localId(transaction.id)
                .build()

            logger.d("App -> Backend [$DATECS_FINALIZE_PAYMENT] $request")
            config.networkClient.request(
                DATECS_FINALIZE_PAYMENT,
                request,
                networkCallback
            )
        }

        /**
         * The network and login observers are added before the reader observer, all on the same
         * events loop.
         */
        fun register(eventsLoop: EventsLoop) {
            network.state.addObserver(networkObserver, eventsLoop)
            authState.addObserver(authStateObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        /**
         * Removes exactly the three observers that register added.
         */
        fun unregister() {
            network.state.removeObserver(networkObserver)
            authState.removeObserver(authStateObserver)
            reader.state.removeObserver(readerStateObserver)
        }
    }
}
